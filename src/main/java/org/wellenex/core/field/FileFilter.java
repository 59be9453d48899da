/*
 * Filename filter for entity directory listings that rejects names ending in JDiy.xml or Thumbs.db
 * and names starting with a dot, so metadata and hidden files never count as field data.
 */
package org.wellenex.core.field;

import java.io.File;
import java.io.FilenameFilter;

class FileFilter implements FilenameFilter {

    private boolean isJDiyXmlFile(String fn) {
        return fn.endsWith("JDiy.xml");
    }

    private boolean isThumbs(String fn) {
        return fn.endsWith("Thumbs.db");
    }

    private boolean isLinuxHidden(String fn) {
        return fn.startsWith(".");
    }

    @Override
    public boolean accept(File dir, String name) {
        return !isJDiyXmlFile(name) && !isThumbs(name) && !isLinuxHidden(name);
    }

    public FileFilter() {}
}

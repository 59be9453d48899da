package org.wellenex.core.res;

import java.util.ResourceBundle;

/**
 * Message texts, read from the properties resource of the same name beside this class
 * (dbg.properties for DBG).
 */
public enum Locale {
    DBG;

    private final ResourceBundle bundle = ResourceBundle.getBundle("org.wellenex.core.res." + name().toLowerCase());

    public String getString(String key) {
        return bundle.getString(key);
    }
}

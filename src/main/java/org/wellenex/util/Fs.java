package org.wellenex.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.wellenex.core.ex.JDiyIOException;
import org.wellenex.core.res.Locale;

/**
 * File helpers.
 */
public final class Fs {

    private Fs() {}

    /**
     * @return the classpath resource of that name
     * @throws MalformedURLException when the classpath holds no such resource
     */
    public static URL getResource(String name) throws MalformedURLException {
        URL url = Fs.class.getClassLoader().getResource(name);
        if (url == null)
            throw new MalformedURLException("classpath resource not found: " + name);
        return url;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delAll(File f) {
        File[] ls = f.listFiles();
        if (ls != null)
            for (File c : ls)
                delAll(c);
        f.delete();
    }

    public static void delAll(String path) {
        delAll(new File(path));
    }

    /**
     * Removes the folder when it holds nothing.
     */
    public static void delEmpty(String path) {
        String[] ls = new File(path).list();
        if (ls != null && ls.length == 0)
            new File(path).delete();
    }

    public static void copyAs(File from, File to, boolean overwrite) {
        try {
            to.getParentFile().mkdirs();
            if (overwrite)
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else
                Files.copy(from.toPath(), to.toPath());
        } catch (IOException e) {
            throw new JDiyIOException(e, Locale.DBG.getString("EE0048"), to.getPath());
        }
    }
}

/*
 * Static helpers; contains reports whether any array element equals item, scanning linearly.
 */
package org.wellenex.util;

/**
 * Small helpers.
 */
public final class Fn {

    private Fn() {}

    public static boolean contains(String[] items, String item) {
        for (String s : items)
            if (s.equals(item))
                return true;
        return false;
    }
}

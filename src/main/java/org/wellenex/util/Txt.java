package org.wellenex.util;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public final class Txt {

    private final String text;

    public Txt(String text) {
        this.text = text;
    }

    /**
     * @return whether the whole text matches the regular expression
     */
    public boolean test(String regex) {
        return Pattern.matches(regex, text);
    }

    /**
     * Splits at each occurrence of the separator, taken literally.
     */
    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator));
    }
}

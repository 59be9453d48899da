/*
 * Unchecked error for a value a converter cannot turn into the target type.
 */
package org.wellenex.core.ex;

public class JDiyConvertException extends JDiyException {

    public JDiyConvertException(String message, Object... args) {
        super(message, args);
    }
}

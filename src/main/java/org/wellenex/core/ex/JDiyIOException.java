/*
 * Unchecked file error that keeps the IOException as its cause, as Fs.copyAs throws.
 */
package org.wellenex.core.ex;

public class JDiyIOException extends JDiyException {

    public JDiyIOException(Throwable cause, String message, Object... args) {
        super(cause, message, args);
    }
}

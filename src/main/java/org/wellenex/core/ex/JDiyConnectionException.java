/*
 * Unchecked error for a failed database statement, as Dao.exec throws.
 */
package org.wellenex.core.ex;

public class JDiyConnectionException extends JDiyException {

    public JDiyConnectionException(String message, Object... args) {
        super(message, args);
    }
}

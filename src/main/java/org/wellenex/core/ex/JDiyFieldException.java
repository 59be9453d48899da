/*
 * Unchecked JDiy error whose message text has its {} places filled from args.
 */
package org.wellenex.core.ex;

public class JDiyFieldException extends JDiyException {

    public JDiyFieldException(String message, Object... args) {
        super(message, args);
    }
}

/*
 * Unchecked JDiy error whose message text has its {} places filled from args.
 */
package org.wellenex.core.ex;

public class JDiyUnSupportException extends JDiyException {

    public JDiyUnSupportException(String message, Object... args) {
        super(message, args);
    }
}

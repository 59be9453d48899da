/*
 * Unchecked error for unreadable configuration, such as a view's prm XML.
 */
package org.wellenex.core.ex;

public class JDiyConfigException extends JDiyException {

    public JDiyConfigException(String message, Object... args) {
        super(message, args);
    }
}

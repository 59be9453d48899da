package org.wellenex.core.ex;

import org.slf4j.helpers.MessageFormatter;

/**
 * Base of the unchecked JDiy exceptions. The message is a Locale.DBG text whose {} places are
 * filled from the args in order, as slf4j fills the log lines that share these texts.
 */
public abstract class JDiyException extends RuntimeException {

    protected JDiyException(String message, Object... args) {
        super(MessageFormatter.basicArrayFormat(message, args));
    }

    protected JDiyException(Throwable cause, String message, Object... args) {
        super(MessageFormatter.basicArrayFormat(message, args), cause);
    }
}

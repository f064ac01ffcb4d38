/*
 * Unchecked exception that can be built with or without a message.
 */
package sneaky.jme.pool.exception;

public class NoPoolControlException extends RuntimeException {

    public NoPoolControlException() {
    }

    public NoPoolControlException(String msg) {
        super(msg);
    }

}

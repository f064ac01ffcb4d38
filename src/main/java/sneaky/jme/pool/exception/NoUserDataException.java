/*
 * Unchecked exception that can be built with or without a message.
 */
package sneaky.jme.pool.exception;

public class NoUserDataException extends RuntimeException {

    public NoUserDataException() {
    }

    public NoUserDataException(String msg) {
        super(msg);
    }

}

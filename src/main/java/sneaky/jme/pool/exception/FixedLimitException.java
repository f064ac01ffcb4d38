/*
 * Unchecked exception thrown by checkout() when the FixedLimitThrowException policy finds the pool
 * full.
 */
package sneaky.jme.pool.exception;

public class FixedLimitException extends RuntimeException {

    public FixedLimitException() {
    }

    public FixedLimitException(String msg) {
        super(msg);
    }

    public FixedLimitException(String message, Throwable cause) {
        super(message, cause);
    }

}

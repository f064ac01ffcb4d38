/*
 * An Error rather than an exception, raised when createSpatial() returns null, so catch
 * (Exception) blocks miss it.
 */
package sneaky.jme.pool.exception;

public class SpatialPoolError extends Error {

    public SpatialPoolError() {
    }

    public SpatialPoolError(String msg) {
        super(msg);
    }

    public SpatialPoolError(String message, Throwable cause) {
        super(message, cause);
    }

}

/*
 * Pairs a WorldStatus with the Throwable that cancelled loading; WorldAppState fires these events
 * from initialize through cleanup.
 */
package sneaky.jme.appstate.world;

/**
 * A change in a world's lifecycle.
 */
public class WorldEvent {

    public enum WorldStatus {
        /**
         * Loading repeats once per frame while a worker-thread load runs, and Paused and Unpaused
         * come only after Started.
         */
        LoadingBegin, Loading, LoadingComplete, LoadingCanceled, Started, Paused, Unpaused, Ended
    }

    private final WorldStatus worldStatus;
    private final Throwable cause;

    public WorldEvent(WorldStatus worldStatus, Throwable cause) {
        this.worldStatus = worldStatus;
        this.cause = cause;
    }

    public WorldStatus getWorldStatus() {
        return worldStatus;
    }

    /**
     * What cancelled the load; null for every other status.
     */
    public Throwable getCause() {
        return cause;
    }
}

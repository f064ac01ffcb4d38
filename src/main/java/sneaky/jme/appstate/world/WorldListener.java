/*
 * Callback a WorldAppState invokes with each lifecycle event it fires.
 */
package sneaky.jme.appstate.world;

/**
 * Hears the events of a WorldAppState, on the update thread.
 */
public interface WorldListener {

    void onWorldUpdate(WorldEvent e);
}

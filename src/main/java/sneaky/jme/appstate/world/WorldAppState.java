/*
 * Drives a world's lifecycle as a sequence of WorldEvents. Initialize sets up app states, fires
 * LoadingBegin and runs loadWorld either inline or on a daemon thread. checkLoading, called inline
 * or once per render, fires Loading while the load runs and then exactly one LoadingComplete or
 * LoadingCanceled. start attaches the root and fires Started; setEnabled fires Paused and Unpaused
 * only after start; cleanup unloads the world and fires Ended.
 */
package sneaky.jme.appstate.world;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.renderer.RenderManager;
import com.jme3.scene.Node;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sneaky.jme.appstate.world.WorldEvent.WorldStatus;

/**
 * A game world. Initializing it sets up its app states and loads it, inline or on a worker
 * thread; start() puts its root in the scene. Listeners hear every event on the update thread, in
 * the order they were added.
 */
public abstract class WorldAppState extends AbstractAppState {

    private final Node worldRoot = new Node("World Root");
    /**
     * Copy-on-write, so a listener may add listeners while an event is being fired without
     * disturbing the loop.
     */
    private final List<WorldListener> listeners = new CopyOnWriteArrayList<>();
    private Application app;
    private boolean loadOnSeperateThread = false;
    private Thread loader;
    /**
     * True from initialize until the outcome of that load has been fired, which keeps the outcome
     * from firing twice.
     */
    private boolean loadPending = false;
    private volatile boolean loadDone;
    /**
     * Written before loadDone is set, so once the update thread sees loadDone as true it also sees
     * the cause.
     */
    private volatile Throwable loadCause;
    private boolean started = false;

    public Application getApplication() {
        return app;
    }

    public Node getWorldRoot() {
        return worldRoot;
    }

    public void addWorldListener(WorldListener listener) {
        listeners.add(listener);
    }

    /**
     * Applies to the next initialize.
     */
    public void setLoadOnSeperateThread(boolean loadOnSeperateThread) {
        this.loadOnSeperateThread = loadOnSeperateThread;
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = app;
        initAppStates();
        fire(WorldStatus.LoadingBegin, null);
        // The flags are reset before the load starts, so a re-initialized world never reports the
        // outcome of an earlier load.
        loadPending = true;
        loadDone = false;
        loadCause = null;
        if (loadOnSeperateThread) {
            loader = new Thread(this::load, "World Loader");
            // A daemon thread, so an unfinished load does not keep the JVM alive at exit.
            loader.setDaemon(true);
            loader.start();
        } else {
            load();
            // An inline load fires its outcome right away, inside initialize.
            checkLoading();
        }
    }

    private void load() {
        try {
            loadWorld();
        } catch (Throwable t) {
            // Any Throwable, Errors included, becomes the cancel cause instead of escaping the
            // loader thread.
            loadCause = t;
        }
        loadDone = true;
    }

    /**
     * Reports on a worker thread's load once a frame, on the update thread.
     */
    @Override
    public void render(RenderManager rm) {
        checkLoading();
    }

    private void checkLoading() {
        if (!loadPending) {
            return;
        }
        if (!loadDone) {
            fire(WorldStatus.Loading, null);
            return;
        }
        loadPending = false;
        loader = null;
        if (loadCause == null) {
            fire(WorldStatus.LoadingComplete, null);
        } else {
            fire(WorldStatus.LoadingCanceled, loadCause);
        }
    }

    /**
     * Attaches the world root under the application's root node and starts the world.
     */
    public void start() {
        ((SimpleApplication) app).getRootNode().attachChild(worldRoot);
        // started is set before startWorld, so a pause requested from within startWorld already
        // reaches setWorldEnabled.
        started = true;
        startWorld();
        fire(WorldStatus.Started, null);
    }

    /**
     * Pauses or resumes a started world.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value return here, so setWorldEnabled and the pause events
        // fire only on real changes. Before start, only the flag changes.
        if (enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);
        if (started) {
            setWorldEnabled(enabled);
            fire(enabled ? WorldStatus.Unpaused : WorldStatus.Paused, null);
        }
    }

    public void toggleEnabled() {
        setEnabled(!isEnabled());
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
        // Clearing the pending flag keeps checkLoading from firing a load outcome after Ended.
        loadPending = false;
        unloadWorld();
        worldRoot.removeFromParent();
        started = false;
        fire(WorldStatus.Ended, null);
    }

    private void fire(WorldStatus status, Throwable cause) {
        WorldEvent event = new WorldEvent(status, cause);
        for (WorldListener listener : listeners) {
            listener.onWorldUpdate(event);
        }
    }

    /**
     * Attaches the app states the world needs; called on initialize, before the load.
     */
    protected abstract void initAppStates();

    /**
     * Loads the world; runs on a worker thread when setLoadOnSeperateThread(true) was called.
     */
    protected abstract void loadWorld() throws Throwable;

    protected abstract void unloadWorld();

    protected abstract void startWorld();

    protected abstract void setWorldEnabled(boolean enabled);

    @Override
    public abstract void update(float tpf);
}

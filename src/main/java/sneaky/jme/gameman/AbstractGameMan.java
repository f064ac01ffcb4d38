/*
 * Base game manager that is itself a jME app state on a ManagedGameApplication and controls when a
 * world is created, attached and removed. The constructor attaches it to the state manager,
 * creates the game settings and hooks app lifecycle events. App initialization builds the menu
 * system and the optional console and debug states, and destruction detaches them. A world load
 * requested before this state is initialized is queued and run in initialize, which also loads at
 * once when there is no menu system. Without a menu system, a private listener starts the world
 * once it loads and stops the app when it ends or fails.
 */
package sneaky.jme.gameman;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppStateManager;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.system.awt.AwtPanel;

import java.awt.Container;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import sneaky.jme.appstate.DebugFlyCamAppState;
import sneaky.jme.appstate.DebugModeAppState;
import sneaky.jme.appstate.console.ConsoleAppState;
import sneaky.jme.appstate.world.WorldAppState;
import sneaky.jme.appstate.world.WorldEvent;
import sneaky.jme.appstate.world.WorldListener;
import sneaky.jme.gameman.gamesettings.GameSettings;
import sneaky.jme.gameman.menusystem.MenuSystem;
import sneaky.jme.util.UtPlatform;
import sneaky.log.UtLog;

/**
 * This is an optional abstract class that may be used instead of the GameMan
 * interface. Doing so provides functionality to manage the creation and
 * destruction of loading a world and a menu system.
 * <p>
 * When not running on Android the GameSettings are loaded in the constructor,
 * before the application is started.
 */
public abstract class AbstractGameMan<G extends GameSettings, M extends MenuSystem, W extends WorldAppState>
        implements GameMan<G, M, W> {

    /**
     * Set by setManagedActivity; once stored, later calls leave it unchanged.
     */
    private ManagedActivity managedActivity;

    protected final ManagedGameApplication app;
    protected final AppStateManager stateManager;

    private M menuSystem;
    private W worldAppState;
    private G gameSettings;

    private boolean initialized = false;
    /**
     * True while a loadWorld call waits for initialize. loadWorld treats it as an already loaded
     * world.
     */
    private boolean enqLoadWorld = false;

    public AbstractGameMan(ManagedGameApplication app) {
        // set all of our logger levels
        // just incase any of the sub libraries are using java.util.logging.Logger
        // The root logger's level applies to every java.util.logging logger without a level of its
        // own.
        Logger.getLogger("").setLevel(Level.SEVERE);
        // A level set on a named logger takes precedence over the root level, so these loggers are
        // set explicitly as well.
        Logger.getLogger("com.jme3").setLevel(Level.SEVERE);
        Logger.getLogger("org.lwjgl").setLevel(Level.SEVERE);

        this.app = app;
        this.stateManager = app.getStateManager();

        // Attaching here, before the app starts, lets the state manager initialize this state once
        // the app runs.
        stateManager.attach(this);
        // Routes app initialization, AWT panel setup and destruction to the private init and
        // destroy methods; the other callbacks do nothing.
        app.addListener(new ManagedGameListener() {
            @Override
            public void started() {
            }

            @Override
            public void initialized() {
                initApp();
            }

            @Override
            public void initAwtPanel(AwtPanel awtPanel) {
                initAppAwtPanel(awtPanel);
            }

            @Override
            public void reshape(int width, int height) {
            }

            @Override
            public void gainFocus() {
            }

            @Override
            public void loseFocus() {
            }

            @Override
            public void destroyed() {
                destroyApp();
            }
        });


        gameSettings = createGameSettings();
        // Failing here means a subclass returning null breaks construction instead of a later use
        // of the settings.
        if (gameSettings == null) {
            throw new NullPointerException("createGameSettings() can not return a null value.");
        }

        // On Android the settings are not loaded here; setManagedActivity later connects them to
        // the activity's storage.
        if (!UtPlatform.isAndroid()) {
            gameSettings.loadSettings();
            app.setSettings(gameSettings.getAppSettings()); // wont recreate the context
        }
    }

    public AbstractGameMan() {
        this(new ManagedGameApplication());
    }

    // app//////////////////////////////////////////////////////////////////////
    private void initApp() {
        // create the menu system
        menuSystem = createMenuSystem();
        // createMenuSystem may return null, meaning no menu. hasMenuSystem then stays false, and
        // initialize loads the world directly.
        if (hasMenuSystem()) {
            stateManager.attach(menuSystem);
        }

        // init dev console
        if (gameSettings.developerConsole && stateManager.getState(ConsoleAppState.class) == null) {
            // The preceding lookup means a console already in the state manager is reused rather
            // than attached twice.
            stateManager.attach(new ConsoleAppState());
        }

        // init debug mode
        if (gameSettings.debugMode) {
            if (stateManager.getState(DebugModeAppState.class) == null) {
                stateManager.attach(new DebugModeAppState());
            }
            if (stateManager.getState(DebugFlyCamAppState.class) == null) {
                stateManager.attach(new DebugFlyCamAppState());
            }
        }

        // jme3 app
        InputManager inputManager = app.getInputManager();
        if (inputManager != null) {
            inputManager.setCursorVisible(true);

            // Removing the Escape trigger from SimpleApplication's exit mapping stops Escape from
            // closing the app.
            if (inputManager.hasMapping(SimpleApplication.INPUT_MAPPING_EXIT)) {
                try {
                    inputManager.deleteTrigger(SimpleApplication.INPUT_MAPPING_EXIT, new KeyTrigger(KeyInput.KEY_ESCAPE));
                } catch (NullPointerException e) {
                    // not sure why this is thrown, just incase
                }

            }
        }
    }

    private void initAppAwtPanel(AwtPanel awtPanel) {
        app.getViewPort().setClearFlags(true, true, true); // if this is not set awtPanel will be black
        awtPanel.attachTo(true, app.getViewPort());
    }

    private void destroyApp() {
        if (hasMenuSystem()) {
            stateManager.detach(menuSystem);
        }
        // These lookups detach whatever states of these classes are attached, including ones this
        // class did not create.
        stateManager.detach(stateManager.getState(ConsoleAppState.class));
        stateManager.detach(stateManager.getState(DebugModeAppState.class));
        stateManager.detach(stateManager.getState(DebugFlyCamAppState.class));
    }

    // gameman//////////////////////////////////////////////////////////////////
    @Override
    public final void initialize(AppStateManager stateManager, Application app) {
        initialized = true;

        // Loads when a load was queued before initialization, or when there is no menu to offer
        // one. The menu check reflects whether initApp has created the menu system yet.
        if (enqLoadWorld || !hasMenuSystem()) {
            enqLoadWorld = false;
            loadWorld();
        }
    }

    @Override
    public final void cleanup() {
        // Clearing the flag first means a loadWorld call after cleanup is queued again instead of
        // attaching a world.
        initialized = false;
        if (hasWorld()) {
            unloadWorld();
        }
    }

    @Override
    public final G getGameSettings() {
        return gameSettings;
    }

    @Override
    public final M getMenuSystem() {
        return menuSystem;
    }

    @Override
    public final W getWorld() {
        return worldAppState;
    }

    @Override
    public final boolean hasMenuSystem() {
        return menuSystem != null;
    }

    @Override
    public final boolean hasWorld() {
        return worldAppState != null;
    }

    /**
     * This *should* only be set if the app is running on Android.
     *
     * @param managedActivity
     */
    @Override
    public void setManagedActivity(ManagedActivity managedActivity) {
        if (this.managedActivity == null) {
            this.managedActivity = managedActivity;

            // Connects the game settings and the app's AppSettings to the activity's settings
            // storage for the app-settings key.
            gameSettings.setSettingsIO(app.getSettings(), managedActivity.getSettingsIO(GameSettings.APPSETTINGS_KEY));
        }
    }

    @Override
    public ManagedActivity getManagedActivity() {
        return managedActivity;
    }

    @Override
    public final void loadWorld() {
        // A queued load counts as loaded, so a second call throws until unloadWorld runs.
        if (hasWorld() || enqLoadWorld) {
            throw new IllegalStateException("cant load world, one is already loaded");
        }
        // Called before this state is initialized, for example from a subclass constructor, the
        // load is only queued, and initialize performs it.
        if (!isInitialized()) {
            enqLoadWorld = true;
        } else {
            UtLog.finest.log("creating the world");
            worldAppState = createWorld();

            // The settings decide whether the world loads on a separate thread; this is set before
            // the world is attached.
            worldAppState.setLoadOnSeperateThread(gameSettings.loadWorldOnSeperateThread);

            if (hasMenuSystem()) {
                // The menu system is registered as the world's listener. Without one, the private
                // listener below handles the status events.
                worldAppState.addWorldListener(menuSystem);
            } else {
                worldAppState.addWorldListener(new NoMenuSystemWorldListener());
            }

            UtLog.finest.log("attaching the world");
            stateManager.attach(worldAppState);
        }
    }

    @Override
    public final void unloadWorld() {
        // Before initialization this only cancels a queued load. Otherwise the attached world, if
        // any, is detached and dropped.
        if (!isInitialized() && enqLoadWorld) {
            enqLoadWorld = false;
        } else {
            if (hasWorld()) {
                UtLog.finest.log("detaching world");
                stateManager.detach(worldAppState);
                worldAppState = null;
            }
        }
    }

    private class NoMenuSystemWorldListener implements WorldListener {

        @Override
        public void onWorldUpdate(WorldEvent e) {
            switch (e.getWorldStatus()) {
                case LoadingBegin:
                case Loading:
                case Started:
                case Paused:
                case Unpaused:
                    break;
                case LoadingCanceled:
                    // A failed load prints its cause and stops the application.
                    e.getCause().printStackTrace(System.err);
                    app.stop();
                    break;
                case LoadingComplete:
                    // With no menu to wait on, the world starts as soon as loading completes.
                    worldAppState.start();
                    break;
                case Ended:
                    // Ending the world stops the whole application through this manager's stop.
                    stop();
                    break;
                default:
                    throw new AssertionError(e.getWorldStatus().name());
            }
        }
    }

    // app//////////////////////////////////////////////////////////////////////
    public void start() {
        app.start();
    }

    public void startAwtPanel(Container container) {
        app.startAWTPanel(container);
    }

    public void startCanvas(Container container) {
        app.startCanvas(container);
    }

    public void stop() {
        app.stop();
    }

    public void stop(boolean waitFor) {
        app.stop(waitFor);
    }

    public void restart() {
        app.restart();
    }

    public AppStateManager getStateManager() {
        return app.getStateManager();
    }

    public <V> Future<V> enqueue(Callable<V> callable) {
        return app.enqueue(callable);
    }

    public void addListener(ManagedGameListener listener) {
        app.addListener(listener);
    }

    public void removeListener(ManagedGameListener listener) {
        app.removeListener(listener);
    }

    // appstate/////////////////////////////////////////////////////////////////
    @Override
    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setEnabled(boolean active) {
        // Enabling is not supported here. The call only logs, and isEnabled always reports true.
        UtLog.error.log("GameMan.setEnabled() is not used, if you want to pause the game use GameMan.getWorld().setEnabled()");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * This state has no id.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public void update(float tpf) {
    }

    @Override
    public void render(RenderManager rm) {
    }

    @Override
    public void postRender() {
    }

    @Override
    public final void stateAttached(AppStateManager stateManager) {
    }

    @Override
    public final void stateDetached(AppStateManager stateManager) {
    }

    // abstract/////////////////////////////////////////////////////////////////
    protected abstract G createGameSettings();

    /**
     * May return null when the game has no menu system; the world is then loaded at
     * initialization.
     */
    protected abstract M createMenuSystem();

    /**
     * Called by each loadWorld after initialization. The result is used right away, so it must not
     * be null.
     */
    protected abstract W createWorld();
}

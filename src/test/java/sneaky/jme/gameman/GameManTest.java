/*
 * Checks AbstractGameMan through TestGame, which supplies plain settings, an optional menu, and a
 * TestWorld that records its load, unload and start calls. The tests follow the lifecycle listener
 * calls, loading the world on the app or on a worker thread, a failed load, the world events given
 * to a menu, settings taken from a stored key and from the first activity, the debug states, and
 * starting in a window, a canvas or a panel. Without a menu the world starts by itself and its end
 * stops the game; with a menu, the menu starts the world and the game runs on. @After stops
 * whatever game the field still holds.
 */
package sneaky.jme.gameman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.app.StatsAppState;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.system.AppSettings;
import com.jme3.system.awt.AwtPanel;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.appstate.DebugFlyCamAppState;
import sneaky.jme.appstate.DebugModeAppState;
import sneaky.jme.appstate.LiveSceneExplorerAppState;
import sneaky.jme.appstate.console.ConsoleAppState;
import sneaky.jme.appstate.world.WorldEvent;
import sneaky.jme.appstate.world.WorldEvent.WorldStatus;
import sneaky.jme.gameman.gamesettings.GameSettings;
import sneaky.jme.gameman.gamesettings.SettingsIO;
import sneaky.jme.gameman.menusystem.MenuSystem;
import sneaky.jme.gameman.world.SimpleWorld;

public class GameManTest {

    /**
     * The fields are volatile or synchronized because, when the settings ask for it, loading runs
     * on a "World Loader" thread while the test reads them.
     */
    static class TestWorld extends SimpleWorld {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        volatile String loadThread;
        volatile long loadMillis = 0;
        volatile boolean failLoad = false;

        @Override
        protected void loadWorld() throws Throwable {
            calls.add("load");
            loadThread = Thread.currentThread().getName();
            Thread.sleep(loadMillis);
            // A failed load throws before super.loadWorld, so the world is never set up; the test
            // then expects unload but no start.
            if (failLoad) {
                throw new IllegalStateException("no level here");
            }
            super.loadWorld();
        }

        @Override
        protected void unloadWorld() {
            calls.add("unload");
        }

        @Override
        protected void startWorld() {
            calls.add("start");
        }
    }

    /**
     * Records every world status, and starts the world on LoadingComplete, since a menu is left to
     * start it.
     */
    static class RecordingMenu extends AbstractAppState implements MenuSystem {
        final List<WorldStatus> heard = Collections.synchronizedList(new ArrayList<>());
        TestGame game;

        @Override
        public void onWorldUpdate(WorldEvent e) {
            heard.add(e.getWorldStatus());
            if (e.getWorldStatus() == WorldStatus.LoadingComplete) {
                game.getWorld().start();
            }
        }
    }

    /**
     * The listener records the lifecycle calls; the latch drops to zero on destroy, which
     * awaitStop waits for, up to 10 s.
     */
    static class TestGame extends AbstractGameMan<GameSettings, MenuSystem, TestWorld> {
        final TestWorld world = new TestWorld();
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch destroyed = new CountDownLatch(1);
        MenuSystem menu;

        TestGame() {
            addListener(new ManagedGameAdapter() {
                @Override
                public void started() {
                    heard.add("started");
                }

                @Override
                public void initialized() {
                    heard.add("initialized");
                }

                @Override
                public void initAwtPanel(AwtPanel awtPanel) {
                    heard.add("awt panel");
                }

                @Override
                public void gainFocus() {
                    heard.add("gain focus");
                }

                @Override
                public void loseFocus() {
                    heard.add("lose focus");
                }

                @Override
                public void destroyed() {
                    destroyed.countDown();
                }
            });
        }

        @Override
        protected GameSettings createGameSettings() {
            return new GameSettings();
        }

        @Override
        protected MenuSystem createMenuSystem() {
            // Returns null unless a test sets menu, which gives the no-menu behaviour.
            return menu;
        }

        @Override
        protected TestWorld createWorld() {
            return world;
        }

        /**
         * Returns this so that a new game can be created and started in one expression.
         */
        TestGame startHeadless() {
            Headless.start(app);
            return this;
        }

        boolean awaitStop() throws InterruptedException {
            return destroyed.await(10, TimeUnit.SECONDS);
        }
    }

    private TestGame game;

    @After
    public void stopGame() {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * No menu: the two frames are enough to load and start the world, and ending it must shut the
     * game down.
     */
    @Test
    public void withoutAMenuTheWorldLoadsAndStartsAndItsEndStopsTheGame() throws Exception {
        game = new TestGame().startHeadless();
        Headless.frames(game.app, 2);

        Headless.run(game.app, () -> {
            game.app.loseFocus();
            game.app.gainFocus();
        });
        assertEquals(List.of("started", "initialized", "lose focus", "gain focus"), game.heard);
        assertEquals(List.of("load", "start"), game.world.calls);
        assertSame(game.app.getRootNode(), game.getWorld().getWorldRoot().getParent());
        // enqueue returns a future holding the callable's result.
        assertEquals("from the update thread", game.enqueue(() -> "from the update thread").get());
        assertNull(game.getMenuSystem());

        Headless.run(game.app, game::unloadWorld);
        assertTrue("the game stops when its world ends", game.awaitStop());
        assertEquals(List.of("load", "start", "unload"), game.world.calls);
        assertFalse(game.hasWorld());
    }

    @Test
    public void aFailedLoadStopsTheGameWithoutStartingTheWorld() throws Exception {
        game = new TestGame();
        game.world.failLoad = true;
        // The failure is expected to be written to the output, captured here, with the exception's
        // message in it.
        String err = Headless.output(() -> {
            Headless.launch(game.app);
            try {
                assertTrue(game.awaitStop());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(err, err.contains("no level here"));
        assertEquals(List.of("load", "unload"), game.world.calls);
    }

    @Test
    public void theMenuHearsEveryWorldEventAndLoadsAreQueuedUntilInitialize() {
        game = new TestGame();
        RecordingMenu menu = new RecordingMenu();
        menu.game = game;
        game.menu = menu;

        // A load asked for before initialize is queued, and already counts as the one world, so a
        // second load is refused.
        game.loadWorld();
        assertFalse("queued before initialize", game.hasWorld());
        assertSecondLoadRefused();

        game.startHeadless();
        Headless.frames(game.app, 3);
        assertSame(menu, game.getMenuSystem());
        assertTrue(game.app.getStateManager().hasState(menu));
        assertEquals(List.of(WorldStatus.LoadingBegin, WorldStatus.LoadingComplete, WorldStatus.Started), menu.heard);
        assertSecondLoadRefused();

        // Each toggle gives a Paused or Unpaused event, and unloading gives Ended; with a menu the
        // latch stays at 1 because the game keeps running.
        Headless.run(game.app, () -> game.getWorld().toggleEnabled());
        Headless.run(game.app, () -> game.getWorld().toggleEnabled());
        Headless.run(game.app, game::unloadWorld);
        Headless.frames(game.app, 2);
        assertEquals(List.of(WorldStatus.LoadingBegin, WorldStatus.LoadingComplete, WorldStatus.Started,
                WorldStatus.Paused, WorldStatus.Unpaused, WorldStatus.Ended), menu.heard);
        assertFalse(game.hasWorld());
        assertEquals("with a menu the game runs on", 1, game.destroyed.getCount());
    }

    private void assertSecondLoadRefused() {
        try {
            game.loadWorld();
            fail("a second load must be refused");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void theWorldLoadsOnAWorkerThreadWhenTheSettingsAskForIt() {
        game = new TestGame();
        RecordingMenu menu = new RecordingMenu();
        menu.game = game;
        game.menu = menu;
        // The field name is spelled as the settings class declares it; a 300 ms load leaves time
        // for Loading events between LoadingBegin and LoadingComplete.
        game.getGameSettings().loadWorldOnSeperateThread = true;
        game.world.loadMillis = 300;
        game.loadWorld();
        game.startHeadless();

        // Frames are run one at a time, for up to 5 s, until the menu has heard Started.
        long deadline = System.currentTimeMillis() + 5000;
        while (!menu.heard.contains(WorldStatus.Started) && System.currentTimeMillis() < deadline) {
            Headless.frames(game.app, 1);
        }
        assertEquals("World Loader", game.world.loadThread);
        // Copied before reading, since the worker thread may still be adding to the list.
        List<WorldStatus> heard = new ArrayList<>(menu.heard);
        assertEquals(WorldStatus.LoadingBegin, heard.get(0));
        assertTrue(heard.toString(), heard.indexOf(WorldStatus.Loading) > 0);
        assertTrue(heard.toString(), heard.indexOf(WorldStatus.Loading) < heard.indexOf(WorldStatus.LoadingComplete));
        assertEquals(WorldStatus.Started, heard.get(heard.size() - 1));
    }

    @Test
    public void settingsComeFromTheirStoreAndThenFromTheFirstActivity() throws Exception {
        // The AppSettings are saved under the game's key in the user Preferences and read back
        // when the game is built; the finally block removes the node so that no later run sees it.
        AppSettings stored = new AppSettings(false);
        stored.setTitle("Stored Title");
        stored.save(GameSettings.APPSETTINGS_KEY);
        try {
            game = new TestGame();
            assertEquals("Stored Title", game.app.getSettings().getTitle());
        } finally {
            Preferences.userRoot().node(GameSettings.APPSETTINGS_KEY).removeNode();
        }

        // Only the first activity is kept, and its SettingsIO sets the title; the second is
        // ignored.
        ManagedActivity first = activity(settings -> settings.setTitle("First Activity"));
        game.setManagedActivity(first);
        game.setManagedActivity(activity(settings -> settings.setTitle("Second Activity")));
        assertSame(first, game.getManagedActivity());
        assertEquals("First Activity", game.app.getSettings().getTitle());
        // Cleared because this game was never started, so stopGame must not stop it.
        game = null;
    }

    /**
     * Checks that the game asks for settings under its own key, and answers the other calls with
     * null and "no".
     */
    private static ManagedActivity activity(SettingsIO settingsIO) {
        return new ManagedActivity() {
            @Override
            public com.google.android.gms.common.api.GoogleApiClient getGoogleApiClient() {
                return null;
            }

            @Override
            public SettingsIO getSettingsIO(String appSettingsKey) {
                assertEquals(GameSettings.APPSETTINGS_KEY, appSettingsKey);
                return settingsIO;
            }

            @Override
            public String isGooglePlayServicesAvailable() {
                return "no";
            }
        };
    }

    @Test
    public void debugModeAndTheDeveloperConsoleAttachTheirStates() {
        game = new TestGame();
        // With both flags on, starting attaches the console, the debug states and the stats state;
        // the second game, with defaults, gets neither the console nor debug mode.
        game.getGameSettings().debugMode = true;
        game.getGameSettings().developerConsole = true;
        game.startHeadless();
        AppStateManager states = game.getStateManager();
        for (Class<?> type : List.of(ConsoleAppState.class, DebugModeAppState.class, DebugFlyCamAppState.class,
                LiveSceneExplorerAppState.class, StatsAppState.class)) {
            // The raw cast is needed because getState takes a Class<T>, while the list holds
            // Class<?>.
            assertNotNull(type.getSimpleName(), states.getState((Class) type));
        }
        // Stopped here, because stopGame only stops the game the field holds at the end.
        game.stop();

        game = new TestGame().startHeadless();
        assertNull(game.getStateManager().getState(ConsoleAppState.class));
        assertNull(game.getStateManager().getState(DebugModeAppState.class));
    }

    /**
     * Needs a display (and OpenGL); CI has none, so there it is skipped.
     */
    @Test
    public void startsInAWindowACanvasAndAnAwtPanel() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        for (String mode : List.of("window", "canvas", "panel")) {
            game = new TestGame();
            if (mode.equals("window")) {
                game.start();
            } else if (mode.equals("canvas")) {
                game.startCanvas(null);
            } else {
                game.startAwtPanel(null);
            }
            // Polls every 50 ms, for up to 20 s, for the world's start call.
            long deadline = System.currentTimeMillis() + 20000;
            while (!game.world.calls.contains("start") && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertTrue(mode, game.world.calls.contains("start"));
            // Only the panel mode may fire initAwtPanel.
            assertEquals(mode, mode.equals("panel"), game.heard.contains("awt panel"));
            if (mode.equals("window")) {
                // After a restart in window mode the game must still run queued work, within 10 s.
                game.restart();
                assertEquals("runs on after a restart", "on", game.enqueue(() -> "on").get(10, TimeUnit.SECONDS));
            }
            game.stop(true);
            assertTrue(mode, game.awaitStop());
            // Cleared so stopGame does not stop a game that has already been destroyed.
            game = null;
            // the render thread shuts the window system down last; the next mode waits for it
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("jME3 Main")) {
                    thread.join(10000);
                }
            }
            // Disposes any AWT frames left from this mode before the next mode opens its own.
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
        }
    }
}

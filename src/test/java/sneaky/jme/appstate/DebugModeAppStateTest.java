/*
 * Exercises the debug mode end to end on a headless game. Each test starts a DebugGame whose
 * settings switch on debug mode and the developer console, fetches the debug, console and stats
 * states the game attached, and drives them by clicking into the console and typing commands.
 * Results are read from the console's text, the stats display, which states are attached and the
 * GUI node, and the game is stopped after every test.
 */
package sneaky.jme.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jme3.app.StatsAppState;
import com.jme3.bullet.BulletAppState;
import com.jme3.font.BitmapText;
import com.jme3.input.KeyInput;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.appstate.console.ConsoleAppState;
import sneaky.jme.gameman.AbstractGameMan;
import sneaky.jme.gameman.ManagedGameAdapter;
import sneaky.jme.gameman.ManagedGameApplication;
import sneaky.jme.gameman.gamesettings.GameSettings;
import sneaky.jme.gameman.menusystem.MenuSystem;
import sneaky.jme.gameman.world.SimpleWorld;
import sneaky.jme.gui.GuiElement;

public class DebugModeAppStateTest {

    /**
     * A minimal game with no menu system and an empty SimpleWorld; the latch lets a test wait
     * until the application is destroyed.
     */
    static class DebugGame extends AbstractGameMan<GameSettings, MenuSystem, SimpleWorld> {
        final CountDownLatch destroyed = new CountDownLatch(1);

        DebugGame() {
            addListener(new ManagedGameAdapter() {
                @Override
                public void destroyed() {
                    destroyed.countDown();
                }
            });
        }

        @Override
        protected GameSettings createGameSettings() {
            GameSettings settings = new GameSettings();
            settings.debugMode = true;
            settings.developerConsole = true;
            return settings;
        }

        @Override
        protected MenuSystem createMenuSystem() {
            return null;
        }

        @Override
        protected SimpleWorld createWorld() {
            return new SimpleWorld();
        }

        /**
         * Exposes the game's app field so it can be handed to Headless.
         */
        ManagedGameApplication app() {
            return app;
        }
    }

    private DebugGame game;
    private ManagedGameApplication app;
    private DebugModeAppState debugMode;
    private ConsoleAppState console;
    private StatsAppState stats;

    @Before
    public void startGame() {
        game = new DebugGame();
        app = Headless.start(game.app());
        // Extra frames before the states are looked up; they are fetched once here and reused by
        // every test.
        Headless.frames(app, 2);
        debugMode = app.getStateManager().getState(DebugModeAppState.class);
        console = app.getStateManager().getState(ConsoleAppState.class);
        stats = app.getStateManager().getState(StatsAppState.class);
    }

    @After
    public void stop() {
        game.stop();
    }

    /**
     * Types the line into the console and returns what the console shows.
     */
    private String type(String line) {
        // Clicking at (300, 10) first lets the typed keys reach the console.
        Headless.click(app, 300, 10);
        Headless.typeLine(app, line);
        // Escape leaves the console, so that the keys reach the game again
        Headless.key(app, KeyInput.KEY_ESCAPE, (char) 27);
        // With no console lines there is no text to read, so an empty string is returned.
        if (console.getConsoleNumLines() == 0) {
            return "";
        }
        Node consoleNode = (Node) app.getGuiNode().getChild("Console");
        // The console node's second child holds the shown text, which includes earlier output,
        // hence the endsWith checks in the tests.
        return ((GuiElement) consoleNode.getChild(1)).getText();
    }

    private boolean fpsShown() {
        // The FPS text counts as shown only while its cull hint is Never.
        return stats.getFpsText().getCullHint() == Spatial.CullHint.Never;
    }

    private boolean performanceShown() {
        // The performance display counts as shown exactly while a PerformanceAppState is attached.
        return app.getStateManager().getState(PerformanceAppState.class) != null;
    }

    private boolean debugTextShown() {
        // The debug text counts as shown while the GUI node has a child named "text".
        return app.getGuiNode().getChild("text") != null;
    }

    @Test
    public void consoleCommandsPrintTheCameraTheMemoryAndTheHelp() {
        // Each check looks at the tail of the console text, since output of earlier commands stays
        // above it.
        assertTrue(type("info help").endsWith("--- Info Commands --- \ninfo on|off\ninfo debug|perf|fps|stat\n--------------------- "));
        assertEquals("help opens the console to 11 lines", 11, console.getConsoleNumLines());

        assertTrue(type("cam").endsWith("Camera Information:\nLoc: x: 0.0 y: 0.0 z: 10.0\nRot: x: 0.0 y: 1.0 z: 0.0 w: 0.0"));
        String camV = type("cam v");
        assertTrue(camV, camV.contains("Camera Transform:\nLoc: x: 0.0 y: 0.0 z: 10.0"));
        assertTrue(camV, camV.contains("Display: 640x480"));
        assertTrue(camV, camV.contains("Fov X: "));
        String[] out = new String[1];
        // The output variants print to standard out, captured here, and also answer in the
        // console, kept through the one-element array.
        String printed = Headless.output(() -> out[0] = type("cam output"));
        assertTrue(printed, printed.contains("app.getCamera().setLocation(new Vector3f(0.0f, 0.0f, 10.0f));"));
        assertTrue(out[0].endsWith("Camera location and rotation printed to the output window."));
        assertTrue(type("cam what").endsWith("--- Cam Commands --- \ncam\ncam v\ncam output\n-------------------- "));

        String mem = type("mem");
        // (?s) lets .* run across earlier lines; the figures vary by machine, so only their shape
        // is checked.
        assertTrue(mem, mem.matches("(?s).*Max Memory: \\d+M\nTotal Memory: \\d+M\nFree Memory: \\d+M\nUsed Memory: \\d+M\nAvailable Processors: \\d+"));
        printed = Headless.output(() -> out[0] = type("mem out"));
        assertTrue(printed, printed.startsWith("Mem Max  Mem Total"));
        assertTrue(out[0].endsWith("Memory usage information printed to the output window."));

        assertTrue(type("help").endsWith("--- Debug Commands --- \ninfo\nwireframe\ncam\nmem\nscene\n-------------------- "));
        // An unknown info parameter is reported instead of changing a display.
        assertTrue(type("info bogus").endsWith("invalid parameter for 'info'."));
    }

    @Test
    public void infoCommandsShowAndHideEachDisplay() {
        assertFalse(fpsShown());
        // Bare info switches all four displays together: on the first time, off the second.
        type("info");
        assertTrue(fpsShown() && stats.getStatsView().isEnabled() && performanceShown() && debugTextShown());
        type("info");
        assertFalse(fpsShown() || stats.getStatsView().isEnabled() || performanceShown() || debugTextShown());

        // on and show, off and hide set the displays rather than toggling them, as the following
        // checks show.
        type("info on");
        type("info hide");
        assertFalse(fpsShown());
        type("info show");
        type("info off");
        assertFalse(performanceShown());

        // With no parameter, info debug turned the debug text on here.
        type("info debug");
        assertTrue(debugTextShown() && debugMode.isDisplayDebugText());
        type("info debug yes");
        assertFalse("anything but on or show hides", debugTextShown());
        type("info debug on");
        assertTrue(debugTextShown());
        type("info stat");
        assertTrue(stats.getStatsView().isEnabled());
        type("info stat off");
        assertFalse(stats.getStatsView().isEnabled());
        type("info fps");
        assertTrue(fpsShown());
        type("info fps hide");
        assertFalse(fpsShown());
        type("info perf");
        assertTrue(performanceShown());
        type("info perf off");
        assertFalse(performanceShown());
    }

    @Test
    public void theInfoCanBeShownBeforeTheStateIsAttached() {
        // A plain ManagedGameApplication without the game manager, so the state is attached by
        // hand after its flag is set.
        ManagedGameApplication bare = Headless.start(new ManagedGameApplication());
        try {
            DebugModeAppState early = new DebugModeAppState();
            // Set before attachment; the check below shows the flag takes effect once the state is
            // running.
            early.setDisplayInfo(true);
            Headless.run(bare, () -> bare.getStateManager().attach(early));
            Headless.frames(bare, 2);
            assertEquals(Spatial.CullHint.Never, bare.getStateManager().getState(StatsAppState.class).getFpsText().getCullHint());
        } finally {
            bare.stop();
        }
    }

    @Test
    public void wireframeTogglesTheBulletDebugViewWhenThereIsPhysics() {
        Headless.run(app, () -> console.setConsoleLinesAndSize(3, 17));
        BulletAppState bullet = new BulletAppState();
        // Physics is attached at runtime, so the wireframe command finds a BulletAppState.
        Headless.run(app, () -> app.getStateManager().attach(bullet));
        type("wireframe");
        assertTrue(bullet.isDebugEnabled());
        Headless.run(app, () -> debugMode.setBulletDebugWireframeVisible(false));
        Headless.frames(app, 1);
        assertFalse(bullet.isDebugEnabled());

        // After detaching, the command reports the missing physics instead of toggling.
        Headless.run(app, () -> app.getStateManager().detach(bullet));
        assertTrue(type("wireframe").endsWith("no BulletAppState, cant toggle debug"));
    }

    @Test
    public void f11TogglesTheInfoWhileTheShortcutsAreRegistered() {
        // The scene explorer's toggle mapping marks the registered shortcuts: present at start,
        // gone once they are switched off.
        assertTrue(app.getInputManager().hasMapping(LiveSceneExplorerAppState.TOGGLE_WINDOW_MAPPING));
        Headless.key(app, KeyInput.KEY_F11, (char) 0);
        assertTrue(fpsShown());
        Headless.key(app, KeyInput.KEY_F11, (char) 0);
        assertFalse(fpsShown());

        // With the shortcuts off, F11 no longer reaches the info display.
        Headless.run(app, () -> debugMode.setRegisterKeyboardShortcuts(false));
        Headless.key(app, KeyInput.KEY_F11, (char) 0);
        assertFalse(fpsShown());
        assertFalse(app.getInputManager().hasMapping(LiveSceneExplorerAppState.TOGGLE_WINDOW_MAPPING));
    }

    @Test
    public void theInfoIsLaidOutInBandsAndTheDebugTextFollowsReshapes() {
        Headless.run(app, () -> {
            debugMode.setDisplayInfo(true);
            debugMode.setDebugText("one\ntwo");
        });
        Headless.frames(app, 2);
        // Layout is measured in bands of one FPS-text height: with performance shown, the
        // performance line fills the bottom band, FPS sits two bands up and the stats view stacks
        // above the first band.
        float band = stats.getFpsText().getHeight();
        BitmapText statText = (BitmapText) stats.getStatsView().getChild(0);
        assertEquals("fps above the performance band", 2 * band, stats.getFpsText().getLocalTranslation().y, 0f);
        assertEquals(band + stats.getStatsView().getHeight(), statText.getLocalTranslation().y, 0f);

        GuiElement debugText = (GuiElement) app.getGuiNode().getChild("text");
        // The debug text box is 200 wide and two lines plus 2 tall, with its top edge at the top
        // of the 480-pixel screen.
        assertEquals(200f, debugText.getDimensions().x, 0f);
        assertEquals(debugText.getLineHeight() * 2 + 2, debugText.getDimensions().y, 0f);
        assertEquals(480 - debugText.getDimensions().y, debugText.getLocalTranslation().y, 0f);

        Headless.run(app, () -> debugMode.setDisplayPerformance(false));
        Headless.frames(app, 1);
        // Without the performance band, the FPS text drops to one band up.
        assertEquals(band, stats.getFpsText().getLocalTranslation().y, 0f);

        Headless.run(app, () -> app.reshape(800, 600));
        Headless.frames(app, 1);
        // The top anchoring follows the new height: 600 minus the box height.
        assertEquals(600 - debugText.getDimensions().y, debugText.getLocalTranslation().y, 0f);

        // Null text clears it to empty and collapses the box to zero height.
        Headless.run(app, () -> debugMode.setDebugText(null));
        assertEquals("", debugText.getText());
        assertEquals(0f, debugText.getDimensions().y, 0f);
    }

    @Test
    public void exitStopsTheGame() throws Exception {
        Headless.click(app, 300, 10);
        Headless.typeLine(app, "exit");
        // The exit command must lead to the destroyed callback within ten seconds.
        assertTrue(game.destroyed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theSceneExplorerShowsTheLiveSceneAndAnswersItsCommand() throws Exception {
        LiveSceneExplorerAppState explorer = app.getStateManager().getState(LiveSceneExplorerAppState.class);
        // Built on the update thread; child 0 is the root node's branch and child 1 the GUI
        // node's, where the console's node appears.
        DefaultMutableTreeNode tree = Headless.call(app, explorer::createSceneTree);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getChildAt(0);
        // Each tree entry reads as the spatial's name followed by its type in parentheses.
        assertEquals("Root Node (Node)", root.getUserObject());
        assertEquals("World Root (Node)", ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject());
        boolean consoleListed = false;
        for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getChildAt(1)).children())) {
            consoleListed |= "Console (Node)".equals(((DefaultMutableTreeNode) node).getUserObject());
        }
        assertTrue(consoleListed);

        // Without a display the explorer window cannot open, so the message printed to output is
        // checked instead of the window.
        if (GraphicsEnvironment.isHeadless()) {
            String printed = Headless.output(() -> type("scene"));
            assertTrue(printed, printed.contains("There is no display for the Live Scene Explorer window."));
            printed = Headless.output(() -> {
                type("scene");
                Headless.key(app, KeyInput.KEY_F12, (char) 0);
            });
            assertTrue("the second scene hides it, F12 shows it again", printed.contains("There is no display"));
        } else {
            type("scene");
            assertEquals(true, explorerShown());
            Headless.key(app, KeyInput.KEY_F12, (char) 0);
            assertEquals(false, explorerShown());
        }
    }

    private static Boolean explorerShown() throws Exception {
        Boolean[] shown = new Boolean[1];
        // A short pause before the frames are inspected on the AWT event thread, where their state
        // is read.
        Thread.sleep(100);
        EventQueue.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame.getTitle().equals("Live Scene Explorer")) {
                    shown[0] = frame.isVisible();
                }
            }
        });
        // Stays null when no frame carries the explorer's title.
        return shown[0];
    }

    @Test
    public void thePerformanceLineMeasuresFramesAndTheFlyCamRotatesOnDrag() throws Exception {
        type("info perf on");
        // More than a second of frames before checking, so the line has measurements to show.
        Thread.sleep(1200);
        Headless.frames(app, 2);
        BitmapText line = (BitmapText) app.getGuiNode().getChild("Performance Text");
        // The line reads as a time in ms followed by a range in parentheses, for example "ms 5.0
        // (4.8-5.3)".
        assertTrue(line.getText(), line.getText().matches("ms [\\d.]+ \\([\\d.]+-[\\d.]+\\)"));
        assertTrue("the line fits the info column", line.getLineWidth() <= 200);
        // Its height above the bottom equals one line height, placing it in the bottom band.
        assertEquals(line.getLineHeight(), line.getLocalTranslation().y, 0f);

        DebugFlyCamAppState flyCam = app.getStateManager().getState(DebugFlyCamAppState.class);
        assertNotNull(flyCam.getCamera());
        // The debug fly camera rotates only while dragging, so the cursor stays visible.
        assertTrue(flyCam.getCamera().isDragToRotate());
        assertTrue(app.getInputManager().isCursorVisible());
    }
}

/*
 * Adds a development overlay to a jMonkeyEngine application: stats and fps text, an optional
 * performance display, a debug text box, a live scene explorer (not on Android), console commands
 * and an F11 toggle. Setters record visibility flags and raise needToUpdateInfoDisplay. The next
 * update() then lays out the stat lines, fps text and darken quads, attaches or detaches
 * PerformanceAppState and shows or hides the debug text. Console commands and the F11 listener
 * call those same setters. Settings made before initialize are held in the enq fields and applied
 * there, and cleanup detaches the helper states and removes the mapping and listeners.
 */
package sneaky.jme.appstate;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.StatsAppState;
import com.jme3.app.StatsView;
import com.jme3.app.state.AppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.bullet.BulletAppState;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.SceneGraphVisitor;
import com.jme3.scene.Spatial;
import com.jme3.util.BufferUtils;

import java.util.concurrent.Callable;

import sneaky.jme.appstate.console.CommandEvent;
import sneaky.jme.appstate.console.CommandListener;
import sneaky.jme.appstate.console.CommandParser;
import sneaky.jme.appstate.console.ConsoleAppState;
import sneaky.jme.gameman.AbstractGameMan;
import sneaky.jme.gameman.ManagedGameAdapter;
import sneaky.jme.gui.GuiElement;
import sneaky.jme.util.MoreMath;
import sneaky.jme.util.UtPlatform;
import sneaky.log.UtLog;

/**
 * <p>This is a convenience app state to be used during development to provide
 * several useful tools including a wireframe mode for bullet physics, a scene graph
 * explorer and some windows with information like fps and so on.
 * </p>
 *
 */
public class DebugModeAppState implements AppState {

    /**
     * Private and read by setStatsViewLoc alone, to pick which screen corner the stat lines and
     * fps text go to.
     */
    private enum Corner { TopLeft, BottomLeft, TopRight, BottomRight }

    /**
     * Mapping name that initialize binds to F11 and cleanup deletes; the action listener compares
     * incoming names against it.
     */
    public static final String TOGGLE_INFO_MAPPING = "DebugMode_ToggleInfo";

    /**
     * Static, so the setting is shared by every instance; both memory outputs read it to decide
     * whether to append the direct memory report.
     */
    private static boolean trackDirectMemory = false;

    /**
     * True from the start of initialize until cleanup; setters check it to choose between applying
     * a change now and only storing it.
     */
    private boolean initialized = false;

    /**
     * Holds the requested shortcut setting across initialization, and the action listener reads it
     * on every event, so false makes F11 do nothing even though the mapping stays registered.
     */
    private boolean enqRegisterKeyboardShortcuts = true;

    /**
     * Starts true so the first update after the stats state is initialized lays everything out
     * once.
     */
    private boolean needToUpdateInfoDisplay = true;

    private boolean performanceVisible = false;
    private boolean debugTextVisible = false;
    /**
     * Last requested debug text, kept so update can apply it again when the text box is shown;
     * setDebugText never stores null here.
     */
    private String enqDebugText = "";

    /**
     * Set when a camera print is asked for while app is still null; initialize prints and clears
     * it.
     */
    private boolean enqPrintCameraInformation = false;

    /**
     * Requested wireframe state; it is flipped at once, while the BulletAppState only picks it up
     * when the queued call runs.
     */
    private boolean bulletDebugWireframeVisible = false;

    private Application app;

    private ViewPort guiViewPort;
    private Node guiNode;

    private StatsAppState statsAppState;
    private AppStateManager stateManager;

    private AssetManager assetManager;

    private ConsoleAppState consoleAppState;
    private DebugModeCommandListener commandListener;

    private LiveSceneExplorerAppState liveSceneExplorerAppState;

    /**
     * Built once in initialize and reused if the state is initialized again.
     */
    private GuiElement debugText;

    /**
     * Looked up in initialize; null when no AbstractGameMan state is attached, and then reshape
     * events do not reach this state.
     */
    private AbstractGameMan gameMan;
    private DebugModeGameListener gameListener;

    private DebugModeActionListener actionListener;

    /**
     * Does no setup, so the public setters can be called before the state is attached; their
     * effects are deferred through the flags above.
     */
    public DebugModeAppState() {
    }

    /**
     * @see AppState#initialize(com.jme3.app.state.AppStateManager, com.jme3.app.Application)
     */
    @Override
    public void initialize(AppStateManager stateManager, Application app) {

        // Set before the rest of the setup so the setRegisterKeyboardShortcuts call further down
        // applies the setting instead of returning early.
        initialized = true;

        this.app = app;
        this.stateManager = stateManager;

        // Cached so cleanup and later calls do not need to query the application again.
        assetManager = app.getAssetManager();
        guiViewPort = app.getGuiViewPort();

        // get or create dependencies
        if (app instanceof SimpleApplication) {
            guiNode = ((SimpleApplication)app).getGuiNode();
        } else {
            // the base Application has no getGuiNode(), so take the first scene of the gui viewport
            guiNode = (Node) app.getGuiViewPort().getScenes().get(0);
        }

        // An existing StatsAppState is used as found. Only a state created by this one gets fps and
        // the stat view switched off.
        if (stateManager.getState(StatsAppState.class) == null) {
            // getStatsAppState returns the instance that earlier calls to setDisplayFps or
            // setDisplayStatView may already have created, so visibility chosen before attach
            // carries over.
            stateManager.attach(getStatsAppState());
        } else {
            statsAppState = stateManager.getState(StatsAppState.class);
        }

        // The console is optional; without it no commands are registered and output from the
        // wireframe toggle goes to standard out or standard error.
        consoleAppState = stateManager.getState(ConsoleAppState.class);
        if (consoleAppState != null) {
            // add commands to text console app state
            if (commandListener == null) {
                // Reused on re-initialization; the same instance registered here is passed to
                // unregisterCommands in cleanup.
                commandListener = new DebugModeCommandListener();
            }
            try {
                // register commands with console
                consoleAppState.registerCommand("exit", commandListener);
                consoleAppState.registerCommand("wireframe", commandListener);
                consoleAppState.registerCommand("cam", commandListener);
                consoleAppState.registerCommand("mem", commandListener);
                consoleAppState.registerCommand("info", commandListener);
                consoleAppState.registerCommand("help", commandListener);
            } catch (IllegalStateException e) {
                // A repeated registration of these names surfaces here as a new
                // IllegalStateException that keeps the console's exception as its cause.
                throw new IllegalStateException("Tried to register DebugInfoAppState with ConsoleGUI but commands were already registered.", e);
            }
        }

        // the live scene explorer is not used on android
        if (!UtPlatform.isAndroid()) {
            // An explorer attached by other code is adopted; otherwise the one that
            // setShowLiveSceneExplorer may have created beforehand is attached, so its window
            // state is kept.
            if (stateManager.getState(LiveSceneExplorerAppState.class) == null) {
                // setup live scene explorer
                if (liveSceneExplorerAppState == null) {
                    liveSceneExplorerAppState = new LiveSceneExplorerAppState();
                }
                stateManager.attach(liveSceneExplorerAppState);
            } else {
                liveSceneExplorerAppState = stateManager.getState(LiveSceneExplorerAppState.class);
            }
        }

        // setup debug text
        if (debugText == null) {
            // Background is black at alpha 0.5, and the alpha blend mode set below lets the scene
            // show through behind the text.
            Material backgroundMaterial = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
            backgroundMaterial.setColor("Color", new ColorRGBA(0, 0, 0, 0.5f));
            RenderState renderState = backgroundMaterial.getAdditionalRenderState();
            renderState.setBlendMode(RenderState.BlendMode.Alpha);
            // the text will grow and dynamically adjust itself
            debugText = new GuiElement(guiViewPort, app.getInputManager(), "text", 200, 16, 0, backgroundMaterial, backgroundMaterial, backgroundMaterial, assetManager.loadFont("Interface/Fonts/Default.fnt"), ColorRGBA.White);
            // Left-aligned because setDebugText sizes the box from the line width and anchors it
            // at the NorthWest.
            debugText.setTextAlignment(BitmapFont.Align.Left);
        }

        // setup keyboard shortcut
        setRegisterKeyboardShortcuts(enqRegisterKeyboardShortcuts);

        // start action listener for toggle info key
        if (actionListener == null) {
            actionListener = new DebugModeActionListener();
        }
        // Added on every initialize; cleanup deletes it, so attach, detach and attach again
        // registers it afresh.
        app.getInputManager().addMapping(DebugModeAppState.TOGGLE_INFO_MAPPING, new KeyTrigger(KeyInput.KEY_F11));
        app.getInputManager().addListener(actionListener, new String[]{DebugModeAppState.TOGGLE_INFO_MAPPING});
        
        // add a listener for reshapes so info window can be repositioned
        gameMan = stateManager.getState(AbstractGameMan.class);
        // Without a game manager no reshape listener exists, and applyViewportChange must be
        // called by hand after a resize.
        if(gameMan != null) {
            if(gameListener == null) {
            gameListener = new DebugModeGameListener();
            }
            gameMan.addListener(gameListener);
        }

        if (enqPrintCameraInformation) {
            // printing was requested before initialization
            printCameraPositionInformation();
            // Cleared so a later re-initialization does not print the camera again.
            enqPrintCameraInformation = false;
        }

    }

    /**
     * @see AppState#cleanup()
     */
    @Override
    public void cleanup() {

        // cleanup dereferences stateManager, debugText and app without checks, so it expects
        // initialize to have run first.
        initialized = false;

        stateManager.detach(statsAppState);

        // Looked up instead of kept in a field because update creates and discards the performance
        // state as its visibility changes.
        stateManager.detach(stateManager.getState(PerformanceAppState.class));

        stateManager.detach(liveSceneExplorerAppState);

        // disable text console
        debugText.removeFromParent();

        if (consoleAppState != null) {
            // unregister commands
            consoleAppState.unregisterCommands(commandListener);
        }
        
        app.getInputManager().deleteMapping(DebugModeAppState.TOGGLE_INFO_MAPPING);
        // Removing the listener together with the mapping leaves no F11 handling behind after
        // detach.
        app.getInputManager().removeListener(actionListener);
        
        if (gameMan != null) {
            gameMan.removeListener(gameListener);
        }

    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The state cannot be paused: setEnabled ignores its argument and isEnabled always returns
     * true, so update runs every frame while attached.
     */
    @Override
    public void setEnabled(boolean active) {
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
    public void stateAttached(AppStateManager stateManager) {
    }

    @Override
    public void stateDetached(AppStateManager stateManager) {
    }

    @Override
    public void update(float tpf) {
        // only update the display if needed
        if (needToUpdateInfoDisplay && statsAppState.isInitialized()) {

            // All of this layout waits while the stats state is not yet initialized; the flag
            // stays set, so it runs on a later frame. The fps text counts as visible when its cull
            // hint is Never.
            boolean fpsVisible;
            if (statsAppState.getFpsText() != null && statsAppState.getFpsText().getCullHint() == Spatial.CullHint.Never) {
                fpsVisible = true;
            } else {
                fpsVisible = false;
            }
            float fpsHeight;
            // With no fps text the height is 0, so every fps-based offset below collapses to zero.
            if (statsAppState.getFpsText() != null) {
                fpsHeight = statsAppState.getFpsText().getHeight();
            } else {
                fpsHeight = 0;
            }

            StatsView statsView = statsAppState.getStatsView();
            float yStats;
            // The starting offset reserves one fpsHeight band below the stat lines for the fps
            // text and one more for the performance display. The stat lines are one text, which
            // adds the view's full height before it is placed (the text itself may still be empty
            // here). With fpsHeight 16 and three 16-high lines, its top lands at y 64 when both are
            // visible, at 48 when one is, and at 32 when neither is.
            if (performanceVisible && fpsVisible) {
                yStats = fpsHeight;
            } else if (!performanceVisible && !fpsVisible) {
                yStats = -fpsHeight;
            } else {
                yStats = 0;
            }
            for (Spatial s : statsView.getChildren()) {
                if (s instanceof BitmapText) {
                    BitmapText bt = (BitmapText) s;
                    yStats += statsView.getHeight();
                    // A depth of 200.7 puts the text just in front of the darken quads placed at
                    // 200.5 further down.
                    bt.setLocalTranslation(0, yStats, 200.7f);
                }
            }

            if (fpsVisible) {
                // The fps text sits one fpsHeight above the performance band: with fpsHeight 16 it
                // goes to y 32 when performance is visible and to 16 when it is not.
                statsAppState.getFpsText().setLocalTranslation(0, (performanceVisible ? fpsHeight : 0) + fpsHeight, 200.7f);
            }

            // final copies for use in the anonymous visitor
            final float capturedFpsHeight = fpsHeight;
            // Copies are needed because the anonymous visitor can capture only final or
            // effectively final locals.
            final boolean capturedFpsVisible = fpsVisible;

            if (statsAppState.isDarkenBehind()) {
                // Searches the whole gui node for quads named StatsDarken; the first match is
                // treated as the lower quad and the second as the upper one, and any later match
                // is counted but not moved. With fpsHeight 16 and both displays visible, the lower
                // quad goes to y 16 and the upper to 32.
                guiNode.breadthFirstTraversal(new SceneGraphVisitor() {
                    private int count = 0;

                    @Override
                    public void visit(Spatial spatial) {
                        if ("StatsDarken".equals(spatial.getName())) {
                            if (count == 0) {
                                // this guy is the lower or single quad
                                // move him up based on the performance visibility
                                spatial.setLocalTranslation(0, performanceVisible ? capturedFpsHeight : 0, 200.5f);
                            } else if (count == 1) {
                                // this guy is the upper quad
                                // move him depending on performance visibility
                                float y;
                                if (performanceVisible) {
                                    y = capturedFpsHeight;
                                } else {
                                    y = 0;
                                }
                                // move it by fps if fps is visible
                                y += capturedFpsVisible ? capturedFpsHeight : 0;
                                spatial.setLocalTranslation(0, y, 200.5f);
                            }
                            count++;
                        }
                    }
                });
            }

            // Attached only when missing, so repeated updates never stack two performance states;
            // a hidden display is detached and a new one is built the next time it is shown.
            if (performanceVisible) {
                PerformanceAppState state = stateManager.getState(PerformanceAppState.class);
                if (state == null) {
                    stateManager.attach(new PerformanceAppState());
                }
            } else {
                PerformanceAppState state = stateManager.getState(PerformanceAppState.class);
                stateManager.detach(state);
            }

            // setDebugText is called after attaching because it resizes and anchors only while
            // debugTextVisible is true, so text set while hidden gets its size applied here.
            if (debugTextVisible) {
                guiNode.attachChild(debugText);
                setDebugText(enqDebugText);
            } else {
                debugText.removeFromParent();
            }

            // Cleared at the end, so nothing runs again until a setter, a reshape or
            // applyViewportChange raises the flag.
            needToUpdateInfoDisplay = false;
        }
    }

    @Override
    public void render(RenderManager rm) {
    }

    @Override
    public void postRender() {
    }

    /**
     * <p>This method should be called after the viewport has been changed.
     * The info displays will be otherwise not updated at the new location.</p>
     */
    public void applyViewportChange() {
        // Only marks the display dirty; the repositioning happens in the next update.
        needToUpdateInfoDisplay = true;
    }

    /**
     * <p>Enables or disables keyboard shortcut mappings, which include the
     * following.</p>
     * <p>F11 - toggle info</p>
     *
     * @param registerKeyboardShortcuts if keyboard shortcut mapping is enabled
     */
    public void setRegisterKeyboardShortcuts(boolean registerKeyboardShortcuts) {
        // Stored first so initialize can apply it later, and because the F11 listener reads this
        // field directly.
        enqRegisterKeyboardShortcuts = registerKeyboardShortcuts;
        if (!isInitialized()) {
            // it will be applied during initialization
            return;
        }
        // the live scene explorer is not used on android
        // enable or disable live scene explorer keyboard shortcut
        if (!UtPlatform.isAndroid()) {
            // Toggles the explorer's own shortcut; F11 is not unmapped but is silenced through the
            // stored flag the action listener checks.
            liveSceneExplorerAppState.setRegisterKeyboardShortcut(registerKeyboardShortcuts);
        }
    }

    /**
     * Can be called before initialize: the explorer created here is the one initialize attaches,
     * unless another explorer is already attached. On Android a warning is logged and nothing else
     * happens.
     */
    public void setShowLiveSceneExplorer(boolean showWindow) {
        if (!UtPlatform.isAndroid()) {
            if (liveSceneExplorerAppState == null) {
                liveSceneExplorerAppState = new LiveSceneExplorerAppState();
            }
            if (showWindow) {
                liveSceneExplorerAppState.showWindow();
            } else {
                liveSceneExplorerAppState.hideWindow();
            }
        } else {
            UtLog.warning.log("Live Scene Explorer can not be used on android");
        }
    }

    // appends to console if it is present, out otherwise
    private void appendConsoleSmart(String text) {
        if (consoleAppState != null) {
            consoleAppState.appendConsole(text);
        } else {
            System.out.println(text);
        }
    }

    // appends to console error if it is present, err otherwise
    private void appendConsoleErrorSmart(String text) {
        if (consoleAppState != null) {
            consoleAppState.appendConsoleError(text);
        } else {
            System.err.println(text);
        }
    }

    /**
     * <p>Set the visibility of the stats, fps, performance and debug text displays.</p>
     *
     * @param visible visibility of the info elements
     */
    public void setDisplayInfo(boolean visible) {
        // Goes through getStatsAppState so it also works before initialization; performanceVisible
        // is set directly, while the debug text goes through its setter.
        getStatsAppState().setDisplayStatView(visible);
        getStatsAppState().setDisplayFps(visible);
        performanceVisible = visible;
        setDisplayDebugText(visible);

        needToUpdateInfoDisplay = true;
    }

    /**
     * <p>Enables or disables showing statistical information display window.</p>
     *
     * @param visible if to show statistical information
     */
    public void setDisplayStatView(boolean visible) {
        // Takes effect on screen at the next update, because the layout depends on which displays
        // are visible.
        getStatsAppState().setDisplayStatView(visible);
        needToUpdateInfoDisplay = true;
    }

    /**
     * <p>Enables or disables showing fps display window.</p>
     *
     * @param visible if to show fps
     */
    public void setDisplayFps(boolean visible) {
        getStatsAppState().setDisplayFps(visible);
        needToUpdateInfoDisplay = true;
    }

    /**
     * The stats state, created with fps and stat view off when there is none yet, so the display
     * can be set before initialization.
     */
    private StatsAppState getStatsAppState() {
        // Both displays start off, so a newly created stats state stays hidden until a setter or
        // command turns it on.
        if (statsAppState == null) {
            statsAppState = new StatsAppState();
            statsAppState.setDisplayFps(false);
            statsAppState.setDisplayStatView(false);
        }
        return statsAppState;
    }

    /**
     * <p>Enables or disables showing performance display window.</p>
     *
     * @param visible if to show performance information
     */
    public void setDisplayPerformance(boolean visible) {
        // Only records the wish; update attaches or detaches PerformanceAppState to match.
        performanceVisible = visible;
        needToUpdateInfoDisplay = true;
    }

    /**
     * <p>Checks whether the debug text is set to visible.</p>
     *
     * @return whether the debug text is set to visible
     */
    public boolean isDisplayDebugText() {
        return debugTextVisible;
    }

    /**
     * <p>Enables or disables the debug text.</p>
     *
     * @param setVisible the visibility of the debug text
     */
    public void setDisplayDebugText(boolean setVisible) {
        // The text box is attached or removed in the next update, not here.
        debugTextVisible = setVisible;
        needToUpdateInfoDisplay = true;
    }

    /**
     * <p>Toggle the visible state of the debug text.</p>
     */
    public void toggleDebugTextVisible() {
        // Like setDisplayDebugText, this only flips the flag and lets update attach or remove the
        // box.
        debugTextVisible = !debugTextVisible;
        needToUpdateInfoDisplay = true;
    }

    /**
     * <p>Sets the debug text.</p>
     *
     * @param text the text to display
     */
    public void setDebugText(String text) {
        // Null is stored as an empty string so later setText calls never receive null.
        enqDebugText = text == null ? "" : text;
        // Before initialization the text is only stored; update applies it once the debug text is
        // shown.
        if (!isInitialized()) {
            return;
        }
        // set text
        debugText.setText(enqDebugText);
        if (debugTextVisible) {
            if (debugText.getNumLines() < 1) {
                // empty text
                debugText.setDimensions(200, 0);
            } else {
                // get the widest line as width adding some extra space
                debugText.setDimensions(MoreMath.largest(200, debugText.getLineWidth()), (debugText.getLineHeight() * debugText.getNumLines()) + 2);
            }
            // Anchored after setDimensions so the placement uses the new size.
            debugText.anchor(GuiElement.Direction.NorthWest);
        }
    }

    /**
     * Prints the camera to standard out as two Java statements that restore its location and
     * rotation; with no app yet the request is stored and carried out in initialize.
     */
    public void printCameraPositionInformation() {
        if (app != null) {
            Vector3f loc = app.getCamera().getLocation();
            Quaternion rot = app.getCamera().getRotation();
            // printed as code that restores the camera
            System.out.printf("app.getCamera().setLocation(new Vector3f(%sf, %sf, %sf));\n", loc.x, loc.y, loc.z);
            System.out.printf("app.getCamera().setRotation(new Quaternion(%sf, %sf, %sf, %sf));\n", rot.getX(), rot.getY(), rot.getZ(), rot.getW());
        } else {
            enqPrintCameraInformation = true;
        }
    }

    /**
     *
     * @param trackDirectMemory whether to track direct memory
     * @see BufferUtils#setTrackDirectMemoryEnabled(boolean)
     */
    public static void setTrackDirectMemory(boolean trackDirectMemory) {
        // Changes the engine-wide BufferUtils setting as well as the static flag, so it affects
        // every instance and is not undone by cleanup.
        DebugModeAppState.trackDirectMemory = trackDirectMemory;
        BufferUtils.setTrackDirectMemoryEnabled(trackDirectMemory);
    }

    public void printMemoryInformation() {
        Runtime rt = Runtime.getRuntime();
        // Runtime reports bytes; dividing twice by 1024 gives whole mebibytes, truncated:
        // 1,610,612,736 bytes prints as 1536.
        long max = rt.maxMemory();
        long total = rt.totalMemory();
        long free = rt.freeMemory();
        long used = total - free;
        int availableProcessors = rt.availableProcessors();

        // One format string serves both the header and the value row, so the columns line up.
        String format = "%-7s  %-9s  %-9s %-9s %-10s\n";
        System.out.printf(format, "Mem Max", "Mem Total", "Mem Free", "Mem Used", "Processors");
        System.out.printf(format, max / 1024 / 1024, total / 1024 / 1024, free / 1024 / 1024, used / 1024 / 1024, availableProcessors);

        // The direct memory report is appended to this output only after
        // setTrackDirectMemory(true).
        if (trackDirectMemory) {
            StringBuilder sb = new StringBuilder();
            BufferUtils.printCurrentDirectMemory(sb);
            System.out.printf(sb.toString());
        }
    }

    public void setBulletDebugWireframeVisible(boolean visible) {
        // Toggles only when the requested state differs, so repeated calls with the same value
        // queue nothing.
        if (visible != bulletDebugWireframeVisible) {
            toggleBulletDebugWireframeVisible();
        }
    }

    public void toggleBulletDebugWireframeVisible() {
        // The field flips right away; the queued call applies it to the BulletAppState.
        bulletDebugWireframeVisible = !bulletDebugWireframeVisible;
        // enqueue defers the work to the application's update thread. The queued call reads the
        // field when it runs, so two quick toggles both apply the final value.
        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // A missing BulletAppState is reported through the console, or standard error
                    // when there is no console, instead of throwing.
                    BulletAppState bulletAppState = stateManager.getState(BulletAppState.class);
                    if (bulletAppState == null) {
                        appendConsoleErrorSmart("no BulletAppState, cant toggle debug");
                    } else {
                        bulletAppState.setDebugEnabled(bulletDebugWireframeVisible);
                    }
                } catch (NoClassDefFoundError e) {
                    // bullet is not on the classpath
                    appendConsoleErrorSmart("no BulletAppState, cant toggle debug");
                }
                return null;
            }
        });
    }

    /**
     * Each reshape marks the display dirty so update repositions the text for the new size.
     */
    private class DebugModeGameListener extends ManagedGameAdapter {
        @Override
        public void reshape(int width, int height) {
            super.reshape(width, height);
            applyViewportChange();
        }
    }

    /**
     * Registered only when a console exists, so the branches below can use consoleAppState without
     * a null check. Branches are tested in order and the first match wins: exit, wireframe, mem,
     * cam, info, help.
     */
    private class DebugModeCommandListener implements CommandListener {

        @Override
        public void execute(CommandEvent evt) {

            CommandParser parser = evt.getParser();

            if (parser.contains("exit")) {

                // Stops the whole application, not just this state.
                app.stop();

            } else if (parser.contains("wireframe")) {

                // Flips the current state; this command takes no on or off parameter.
                toggleBulletDebugWireframeVisible();

            } else if (parser.contains("mem")) {
                // With no parameters the figures go to the console; any parameter sends the table
                // to standard out instead.
                if (parser.hasNoParameters()) {
                    Runtime rt = Runtime.getRuntime();
                    long max = rt.maxMemory();
                    long total = rt.totalMemory();
                    long free = rt.freeMemory();
                    long used = total - free;
                    int availableProcessors = rt.availableProcessors();

                    // Whole mebibytes, truncated by integer division.
                    consoleAppState.appendConsole("Max Memory: " + max / 1024 / 1024 + "M");
                    consoleAppState.appendConsole("Total Memory: " + total / 1024 / 1024 + "M");
                    consoleAppState.appendConsole("Free Memory: " + free / 1024 / 1024 + "M");
                    consoleAppState.appendConsole("Used Memory: " + used / 1024 / 1024 + "M");
                    consoleAppState.appendConsole("Available Processors: " + availableProcessors);

                    if (trackDirectMemory) {
                        StringBuilder sb = new StringBuilder();
                        BufferUtils.printCurrentDirectMemory(sb);
                        consoleAppState.appendConsole(sb.toString());
                    }
                } else {
                    printMemoryInformation();
                    consoleAppState.appendConsole("Memory usage information printed to the output window.");
                }
            } else if (parser.contains("cam")) {

                if (parser.hasNoParameters()) {
                    Vector3f loc = app.getCamera().getLocation();
                    Quaternion rot = app.getCamera().getRotation();
                    // Plain cam shows location and rotation rounded to two decimals; cam v adds
                    // vectors, frustum and display size.
                    int decimals = 2;
                    consoleAppState.appendConsole("Camera Information:");
                    consoleAppState.appendConsole(String.format("Loc: x: %s y: %s z: %s", MoreMath.round(loc.x, decimals), MoreMath.round(loc.y, decimals), MoreMath.round(loc.z, decimals)));
                    consoleAppState.appendConsole(String.format("Rot: x: %s y: %s z: %s w: %s", MoreMath.round(rot.getX(), decimals), MoreMath.round(rot.getY(), decimals), MoreMath.round(rot.getZ(), decimals), MoreMath.round(rot.getW(), decimals)));
                } else if (parser.contains("cam v")) {
                    Camera cam = app.getCamera();
                    {
                        Vector3f loc = cam.getLocation();
                        Quaternion rot = cam.getRotation();
                        int decimals = 2;
                        consoleAppState.appendConsole("Camera Transform:");
                        consoleAppState.appendConsole(String.format("Loc: x: %s y: %s z: %s", MoreMath.round(loc.x, decimals), MoreMath.round(loc.y, decimals), MoreMath.round(loc.z, decimals)));
                        consoleAppState.appendConsole(String.format("Rot: x: %s y: %s z: %s w: %s", MoreMath.round(rot.getX(), decimals), MoreMath.round(rot.getY(), decimals), MoreMath.round(rot.getZ(), decimals), MoreMath.round(rot.getW(), decimals)));
                    }
                    consoleAppState.appendConsole("Camera Up: " + cam.getUp() + " Camera Left: " + cam.getLeft());
                    consoleAppState.appendConsole("Frustum Top: " + cam.getFrustumTop() + " Frustum Right: " + cam.getFrustumRight());
                    consoleAppState.appendConsole("Display: " + cam.getWidth() + "x" + cam.getHeight());

                    // full field of view in degrees from the frustum extents
                    float h = cam.getFrustumTop();
                    float w = cam.getFrustumRight();
                    float n = cam.getFrustumNear();
                    // atan(top / near) is the half angle in radians; dividing by DEG_TO_RAD / 2
                    // doubles it and converts it to degrees. With top 0.4142 and near 1 the half
                    // angle is 22.5 degrees, so fovY is 45.
                    float fovY = FastMath.atan(h / n) / (FastMath.DEG_TO_RAD / 2);
                    float fovX = FastMath.atan(w / n) / (FastMath.DEG_TO_RAD / 2);
                    consoleAppState.appendConsole("Fov X: " + fovX + " Fov Y: " + fovY);

                } else if (parser.contains("cam out") || parser.contains("cam output")) {

                    // Prints through the same method as the public API, so the output is Java code
                    // on standard out.
                    printCameraPositionInformation();
                    consoleAppState.appendConsole("Camera location and rotation printed to the output window.");

                } else {

                    // Any other cam parameter lists the cam subcommands.
                    consoleAppState.appendConsole("--- Cam Commands --- ");
                    consoleAppState.appendConsole("cam");
                    consoleAppState.appendConsole("cam v");
                    consoleAppState.appendConsole("cam output");
                    consoleAppState.appendConsole("-------------------- ");
                }

            } else if (parser.contains("info")) {
                // [on|off|show|hide|debug|stat|fps|perf|help]
                String mode;
                // With no parameter, info acts as a toggle and picks on or off from what is shown
                // now.
                if (parser.hasNoParameters()) {

                    // toggle based on whether any info element is currently shown
                    boolean currentlyOn;
                    if (!debugTextVisible && !performanceVisible) {
                        // Counts as on when the stats state is initialized and either the fps text
                        // is shown or the stats view is enabled; debug text or performance being
                        // visible is checked first.
                        currentlyOn = (statsAppState != null && statsAppState.isInitialized() && (statsAppState.getFpsText().getCullHint() == Spatial.CullHint.Never || statsAppState.getStatsView().isEnabled()));
                    } else {
                        currentlyOn = true;
                    }

                    if (currentlyOn) {
                        mode = "off";
                    } else {
                        mode = "on";
                    }
                } else {
                    // look at what we've got
                    mode = parser.get(0);
                }

                if ("on".equals(mode) || "show".equals(mode)) {

                    setDisplayInfo(true);

                } else if ("off".equals(mode) || "hide".equals(mode)) {

                    setDisplayInfo(false);

                } else if ("debug".equals(mode)) {

                    if (parser.getNumParameters() >= 2) {
                        String value = parser.get(1);
                        // Any value other than on or show hides the debug text; info debug off and
                        // info debug x both hide it.
                        setDisplayDebugText("on".equals(value) || "show".equals(value));
                    } else {
                        // toggle debug text visible
                        toggleDebugTextVisible();
                    }

                } else if ("stat".equals(mode)) {

                    if (parser.getNumParameters() >= 2) {
                        String value = parser.get(1);
                        setDisplayStatView("on".equals(value) || "show".equals(value));
                    } else {
                        // toggle stats visible
                        setDisplayStatView(isInitialized() ? !statsAppState.getStatsView().isEnabled() : true);
                    }

                } else if ("fps".equals(mode)) {

                    if (parser.getNumParameters() >= 2) {
                        String value = parser.get(1);
                        setDisplayFps("on".equals(value) || "show".equals(value));
                    } else {
                        // toggle fps visible
                        setDisplayFps(isInitialized() ? statsAppState.getFpsText().getCullHint() != Spatial.CullHint.Never : true);
                    }

                } else if ("perf".equals(mode)) {

                    if (parser.getNumParameters() >= 2) {
                        String value = parser.get(1);
                        setDisplayPerformance("on".equals(value) || "show".equals(value));
                    } else {
                        // toggle performance visible
                        setDisplayPerformance(!performanceVisible);
                    }

                } else if ("help".equals(mode)) {

                    // expand console appState if it isn't already
                    if (consoleAppState.getConsoleNumLines() == 0) {
                        // A console showing zero lines is enlarged first, so the help lines are
                        // visible.
                        consoleAppState.setConsoleLinesAndSize(11, 17);
                    }
                    consoleAppState.appendConsole("--- Info Commands --- ");
                    consoleAppState.appendConsole("info on|off");
                    consoleAppState.appendConsole("info debug|perf|fps|stat");
                    consoleAppState.appendConsole("--------------------- ");

                } else {

                    // Reached for an unrecognised first parameter, e.g. info foo.
                    consoleAppState.appendConsoleError("invalid parameter for 'info'.");

                }

            } else if (evt.getCommand().contains("help")) {

                // help is matched against the command string, not the parser, and it runs only
                // when no branch above has matched.
                consoleAppState.appendConsole("--- Debug Commands --- ");
                consoleAppState.appendConsole("info");
                consoleAppState.appendConsole("wireframe");
                consoleAppState.appendConsole("cam");
                consoleAppState.appendConsole("mem");
                consoleAppState.appendConsole("scene");
                consoleAppState.appendConsole("-------------------- ");

            } else {

                // Any registered command that no branch above recognises ends here.
                consoleAppState.appendConsoleError("Unknown command: " + evt.getCommand());
                consoleAppState.appendConsoleError("Type 'help' to get list of available commands ");

            }

        }

    }

    /**
     * Handles F11 and toggles all info displays together, like info with no parameter.
     */
    private class DebugModeActionListener implements ActionListener {

        @Override
        public void onAction(String name, boolean isPressed, float tpf) {
            // Checked on every event, so switching shortcuts off suppresses F11 without removing
            // the mapping.
            if (enqRegisterKeyboardShortcuts) {
                if (isPressed && isInitialized()) {
                    if (TOGGLE_INFO_MAPPING.equals(name)) {
                        // toggle based on whether any info element is currently shown
                        boolean currentlyOn;
                        if (!debugTextVisible && !performanceVisible) {
                            // Same test as the info command without parameters: visible debug text
                            // or performance counts as on; otherwise the fps text or stats view
                            // decides.
                            currentlyOn = (DebugModeAppState.this.statsAppState != null && DebugModeAppState.this.statsAppState.isInitialized() && (DebugModeAppState.this.statsAppState.getFpsText().getCullHint() == Spatial.CullHint.Never || DebugModeAppState.this.statsAppState.getStatsView().isEnabled()));
                        } else {
                            currentlyOn = true;
                        }
                        if (currentlyOn) {
                            setDisplayInfo(false);
                        } else {
                            setDisplayInfo(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the stat lines and fps text in a screen corner at depth 0.7; it returns silently
     * before initialization, for a null corner or without a stats state.
     */
    private void setStatsViewLoc(Corner corner) {
        if (!isInitialized()) {
            return;
        }
        if (corner == null) {
            return;
        }
        if (statsAppState == null) {
            return;
        }

        // The gui camera's width and height are the screen size in pixels used for the corner
        // math.
        float width = app.getGuiViewPort().getCamera().getWidth();
        float height = app.getGuiViewPort().getCamera().getHeight();

        float x, yStats, yFps;

        // A fixed 200-pixel text width offsets the right-hand corners: on an 800-wide screen x is
        // 600.
        float textWidth = 200;
        float statsHeight = 0;

        StatsView statsView = statsAppState.getStatsView();
        for (Spatial s : statsView.getChildren()) {
            if (s instanceof BitmapText) {
                BitmapText bt = (BitmapText) s;
                // Sum of all stat line heights: three 16-high lines give 48.
                statsHeight += bt.getHeight();
            }
        }

        // Assumes the fps text exists, which holds once the stats state is initialized.
        float fpsHeight = statsAppState.getFpsText().getHeight();

        switch (corner) {
            case TopLeft:
                x = 0;
                // On a 600-high screen with statsHeight 48 and fpsHeight 16, the start is 536, and
                // each line adds its own height before being placed below.
                yStats = height - statsHeight - fpsHeight;
                yFps = yStats + fpsHeight;
                break;
            // Bottom corners start at 0, so the first line's top lands at its own height.
            case BottomLeft:
                // bottom left is default
                x = 0;
                yStats = 0;
                yFps = fpsHeight;
                break;
            case TopRight:
                x = width - textWidth;
                yStats = height - statsHeight - fpsHeight;
                yFps = yStats + fpsHeight;
                break;
            case BottomRight:
                x = width - textWidth;
                yStats = 0;
                yFps = fpsHeight;
                break;
            // Never reached, since every constant is listed above; it keeps x and the y values
            // definitely assigned for the compiler.
            default:
                x = 0;
                yStats = 0;
                yFps = fpsHeight;
                break;
        }

        for (Spatial s : statsView.getChildren()) {
            if (s instanceof BitmapText) {
                BitmapText bt = (BitmapText) s;
                yStats += bt.getHeight();
                // Adding the height before placing puts each line's top where the previous one
                // ended.
                bt.setLocalTranslation(x, yStats, 0.7f);
            }
        }

        // x is shared with the stat lines, so the fps text lines up with them horizontally.
        statsAppState.getFpsText().setLocalTranslation(x, yFps, 0.7f);

    }

}

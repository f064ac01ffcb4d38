/*
 * Mirrors the scene graph into a Swing tree across two threads. The update thread reads the
 * spatials and builds a detached snapshot every REFRESH_SECONDS, and the AWT event thread swaps
 * that snapshot into the tree. windowRequested is the switch the two threads share: showWindow,
 * hideWindow, F12 and the close button all set it, and update builds snapshots only while it is
 * true. A request made before attach is stored and acted on in initialize.
 */
package sneaky.jme.appstate;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sneaky.jme.appstate.console.CommandListener;
import sneaky.jme.appstate.console.ConsoleAppState;
import sneaky.log.UtLog;

/**
 * A desktop window showing the live scene graph as a tree, refreshed (and fully expanded) every
 * second while it is shown. F12 toggles the window while the keyboard shortcut is registered, and so does the
 * console command "scene" when a console is attached.
 */
public class LiveSceneExplorerAppState extends AbstractAppState {

    public static final String TOGGLE_WINDOW_MAPPING = "LiveSceneExplorer_ToggleWindow";
    private static final float REFRESH_SECONDS = 1f;

    /**
     * Volatile because the AWT thread clears it when the window is closed, while the update thread
     * reads it.
     */
    private volatile boolean windowRequested = false;
    private boolean registerKeyboardShortcut = true;
    /**
     * Starting at the full interval makes the first update after a request refresh at once rather
     * than a second later.
     */
    private float sinceRefresh = REFRESH_SECONDS;

    private Application app;
    private ConsoleAppState consoleAppState;
    private final CommandListener sceneCommand = evt -> toggleWindow();
    /**
     * Acts on the press only, so one key stroke toggles once rather than on both press and
     * release.
     */
    private final ActionListener toggleListener = (name, isPressed, tpf) -> {
        if (isPressed) {
            toggleWindow();
        }
    };

    // used on the AWT event thread only
    private JFrame frame;
    private JTree tree;

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = app;
        if (registerKeyboardShortcut) {
            registerKeys();
        }
        consoleAppState = stateManager.getState(ConsoleAppState.class);
        if (consoleAppState != null) {
            consoleAppState.registerCommand("scene", sceneCommand);
        }
        // A showWindow call made before attach only set the flag, so the window opens here.
        if (windowRequested) {
            showWindow();
        }
    }

    @Override
    public void update(float tpf) {
        if (windowRequested) {
            sinceRefresh += tpf;
            if (sinceRefresh >= REFRESH_SECONDS) {
                sinceRefresh = 0;
                // The snapshot is built here on the update thread, which owns the scene graph, and
                // only finished tree nodes cross to the AWT thread.
                final DefaultMutableTreeNode sceneTree = createSceneTree();
                EventQueue.invokeLater(() -> {
                    if (tree != null) {
                        tree.setModel(new DefaultTreeModel(sceneTree));
                        // getRowCount grows as rows expand, so the loop also reaches the rows each
                        // expansion reveals and ends with every level open. For a root with two
                        // scenes of three leaf children each, it sees 3 rows, then 6, then 9.
                        for (int row = 0; row < tree.getRowCount(); row++) {
                            tree.expandRow(row);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (registerKeyboardShortcut) {
            unregisterKeys();
        }
        if (consoleAppState != null) {
            consoleAppState.unregisterCommands(sceneCommand);
        }
        EventQueue.invokeLater(() -> {
            if (frame != null) {
                frame.dispose();
                frame = null;
            }
        });
    }

    /**
     * Shows the window; before attach, it opens on initialize.
     */
    public void showWindow() {
        windowRequested = true;
        sinceRefresh = REFRESH_SECONDS;
        if (!isInitialized()) {
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            UtLog.warning.log("There is no display for the Live Scene Explorer window.");
            return;
        }
        EventQueue.invokeLater(() -> {
            // The frame is built once and then reused; later calls only make it visible again.
            if (frame == null) {
                tree = new JTree(new DefaultMutableTreeNode("Scene"));
                frame = new JFrame("Live Scene Explorer");
                // Closing hides the frame and keeps it for reuse, and the listener below clears
                // the request, so snapshots stop and the next toggle shows the frame again.
                frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        windowRequested = false;
                    }
                });
                frame.add(new JScrollPane(tree));
                frame.setSize(320, 480);
            }
            frame.setVisible(true);
        });
    }

    public void hideWindow() {
        windowRequested = false;
        EventQueue.invokeLater(() -> {
            if (frame != null) {
                frame.setVisible(false);
            }
        });
    }

    private void toggleWindow() {
        // The flag decides the direction, not whether the frame is visible, so a window closed
        // with its button is shown again by the next toggle.
        if (windowRequested) {
            hideWindow();
        } else {
            showWindow();
        }
    }

    /**
     * Whether F12 toggles the window.
     */
    public void setRegisterKeyboardShortcut(boolean registerKeyboardShortcut) {
        // After initialize, keys are added or removed only when the setting actually changes, so
        // mappings are never added twice or removed when absent. Before initialize the stored flag
        // is read by initialize instead.
        if (isInitialized() && registerKeyboardShortcut != this.registerKeyboardShortcut) {
            if (registerKeyboardShortcut) {
                registerKeys();
            } else {
                unregisterKeys();
            }
        }
        this.registerKeyboardShortcut = registerKeyboardShortcut;
    }

    private void registerKeys() {
        app.getInputManager().addMapping(TOGGLE_WINDOW_MAPPING, new KeyTrigger(KeyInput.KEY_F12));
        app.getInputManager().addListener(toggleListener, TOGGLE_WINDOW_MAPPING);
    }

    private void unregisterKeys() {
        app.getInputManager().deleteMapping(TOGGLE_WINDOW_MAPPING);
        app.getInputManager().removeListener(toggleListener);
    }

    /**
     * A snapshot of the scenes of the main and GUI view ports, taken on the update thread.
     */
    DefaultMutableTreeNode createSceneTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Scene");
        for (ViewPort viewPort : new ViewPort[]{app.getViewPort(), app.getGuiViewPort()}) {
            for (Spatial scene : viewPort.getScenes()) {
                root.add(createTreeNode(scene));
            }
        }
        return root;
    }

    private DefaultMutableTreeNode createTreeNode(Spatial spatial) {
        // Each node reads as name and simple class, for example "Box (Node)", and a spatial
        // without a name shows "null". Only the children of a Node are walked, so every other
        // spatial is a leaf.
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(spatial.getName() + " (" + spatial.getClass().getSimpleName() + ")");
        if (spatial instanceof Node) {
            for (Spatial child : ((Node) spatial).getChildren()) {
                treeNode.add(createTreeNode(child));
            }
        }
        return treeNode;
    }
}

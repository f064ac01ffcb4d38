/*
 * Counts frames, sums their times and tracks the extreme frame times on each update. Once at least
 * a second has gathered, it writes them to a GUI text and starts a new window.
 */
package sneaky.jme.appstate;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.scene.Node;

/**
 * A line of frame times, measured over each second as the frames run: the average, then the
 * shortest and longest in brackets. It sits in the band that DebugModeAppState's layout keeps below
 * the fps text, within its 200-pixel column.
 */
public class PerformanceAppState extends AbstractAppState {

    private BitmapText performanceText;
    private float elapsed = 0;
    private int frames = 0;
    /**
     * Starts at the largest float so that the first frame of a window always becomes the shortest,
     * and it is reset to that value after each report.
     */
    private float shortest = Float.MAX_VALUE;
    private float longest = 0;

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        BitmapFont font = app.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
        performanceText = new BitmapText(font);
        performanceText.setName("Performance Text");
        performanceText.setText("Frame ms: measuring");
        performanceText.setLocalTranslation(0, performanceText.getLineHeight(), 200.7f);
        // Without a SimpleApplication, the first scene of the GUI view port is taken as the GUI
        // node.
        Node guiNode = app instanceof SimpleApplication ? ((SimpleApplication) app).getGuiNode() : (Node) app.getGuiViewPort().getScenes().get(0);
        guiNode.attachChild(performanceText);
    }

    @Override
    public void update(float tpf) {
        frames++;
        elapsed += tpf;
        shortest = Math.min(shortest, tpf);
        longest = Math.max(longest, tpf);
        // The window closes on the frame that carries the total past one second, so it can run
        // slightly long. The average still divides the real total by the real count: 60 frames
        // summing to 1.002 s give 16.70 ms.
        if (elapsed >= 1f) {
            performanceText.setText(String.format("ms %.2f (%.2f-%.2f)",
                    elapsed / frames * 1000, shortest * 1000, longest * 1000));
            elapsed = 0;
            frames = 0;
            shortest = Float.MAX_VALUE;
            longest = 0;
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        performanceText.removeFromParent();
    }
}

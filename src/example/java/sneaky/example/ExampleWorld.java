/*
 * Builds a small demo scene under the world root on load, aims the camera and sets up the debug
 * overlay and console when the world starts, and spins the box on each update. Pausing and
 * resuming reach setWorldEnabled, which drives the grayscale workshop, so the same instance must
 * be both registered in the constructor and faded there.
 */
package sneaky.example;

import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import sneaky.jme.appstate.DebugModeAppState;
import sneaky.jme.appstate.console.ConsoleAppState;
import sneaky.jme.control.HoverTextControl;
import sneaky.jme.gameman.world.FadingGrayScaleWorkshop;
import sneaky.jme.gameman.world.PauseInputWorkshop;
import sneaky.jme.gameman.world.SimpleWorld;
import sneaky.jme.util.DebugShape;

/**
 * A few debug shapes and a labelled box that turns while the world runs. Pausing fades the
 * scene to gray and resuming fades it back to colour.
 */
public class ExampleWorld extends SimpleWorld {

    private final FadingGrayScaleWorkshop fadingGrayScale = new FadingGrayScaleWorkshop();
    private final Node box = new Node("Box");

    public ExampleWorld() {
        // Workshops are added in the constructor, so they are in place before the world is ever
        // initialized or paused.
        addWorkshop(new PauseInputWorkshop());
        addWorkshop(fadingGrayScale);
    }

    @Override
    protected void loadWorld() throws Throwable {
        super.loadWorld();
        AssetManager assetManager = getApplication().getAssetManager();
        Node root = getWorldRoot();
        root.attachChild(DebugShape.makeWireframeGrid(assetManager, 40));
        root.attachChild(DebugShape.makeDebugArrows(assetManager, 1.5f));

        // A half-extent of 0.5 at a height of 0.5 puts the base of the box at y 0.
        box.attachChild(DebugShape.makeSolidShape(assetManager, new Box(0.5f, 0.5f, 0.5f), ColorRGBA.Orange));
        box.setLocalTranslation(-2, 0.5f, 0);
        HoverTextControl label = new HoverTextControl(assetManager, 1.5f);
        box.addControl(label);
        label.setColor(ColorRGBA.White);
        label.setText("Escape pauses");
        root.attachChild(box);

        root.attachChild(DebugShape.makePositionDirectionShape(assetManager, new Vector3f(2, 0.5f, 0), 0.3f, Vector3f.UNIT_Y, 1f, ColorRGBA.Cyan));
        root.attachChild(DebugShape.makeWireframeSphere(assetManager, 0.8f, ColorRGBA.Green));
    }

    @Override
    protected void startWorld() {
        // The camera sits 3 up and 8 back and looks at the origin with Y as up, which keeps the
        // shapes at x -2 and x 2 in view.
        getApplication().getCamera().setLocation(new Vector3f(0, 3, 8));
        getApplication().getCamera().lookAt(Vector3f.ZERO, Vector3f.UNIT_Y);

        AppStateManager stateManager = getApplication().getStateManager();
        DebugModeAppState debugMode = stateManager.getState(DebugModeAppState.class);
        debugMode.setDisplayInfo(true);
        debugMode.setDebugText("sneaky example\nEscape: pause  F11: info\nDrag the mouse to look around");
        ConsoleAppState console = stateManager.getState(ConsoleAppState.class);
        // Four output lines of 17-pixel text above the input line.
        console.setConsoleLinesAndSize(4, 17);
        console.appendConsole("Click the line below and type help");
    }

    @Override
    protected void setWorldEnabled(boolean enabled) {
        super.setWorldEnabled(enabled);
        if (enabled) {
            fadingGrayScale.fadeToColor();
        } else {
            fadingGrayScale.fadeToGray();
        }
    }

    @Override
    public void update(float tpf) {
        // Turns the box by tpf radians about Y each frame, so one radian per second and a full
        // turn in about 6.3 seconds.
        box.rotate(0, tpf, 0);
    }
}

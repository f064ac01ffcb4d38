/*
 * Extends the stock fly camera state so that, once its own setup is done, the camera turns only
 * while a mouse button is held.
 */
package sneaky.jme.appstate;

import com.jme3.app.Application;
import com.jme3.app.FlyCamAppState;
import com.jme3.app.state.AppStateManager;

/**
 * The debug mode's fly camera. It rotates only while the mouse is dragged, so the cursor and the
 * GUI (console, GuiElements) stay usable.
 */
public class DebugFlyCamAppState extends FlyCamAppState {

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        // Skips the switch when the superclass set up no camera.
        if (getCamera() != null) {
            getCamera().setDragToRotate(true);
        }
    }
}

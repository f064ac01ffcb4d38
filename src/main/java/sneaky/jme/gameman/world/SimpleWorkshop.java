package sneaky.jme.gameman.world;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;
import com.jme3.input.InputManager;
import com.jme3.scene.Node;

import sneaky.jme.appstate.world.WorldAppState;

/**
 * A WorkshopModel that provides some basic functionality.
 * References to the Application, InputManager, AssetManager
 * and the world root are provided.  The enabled flag is 
 * ignored.
 */
public class SimpleWorkshop<W extends WorldAppState> implements Workshop<W> {

	protected Application app;
	protected W world;
	protected InputManager inputManager;
	protected AssetManager assetManager;
	protected Node worldRoot;

	public SimpleWorkshop() {
	}

	/**
	 * Subclasses must call this first. Until then the protected references are null.
	 */
	@Override
	public void initWorkshop(W world) {
		this.app = world.getApplication();
		this.world = world;
		this.worldRoot = world.getWorldRoot();
		this.assetManager = world.getApplication().getAssetManager();
		this.inputManager = world.getApplication().getInputManager();
	}

	/**
	 * Enabled is ignored for SimpleWorkshop.
	 */
	@Override
	public void setEnabled(boolean enabled) {
	}

	/**
	 * Nothing to release here; subclasses add their own cleanup.
	 */
	@Override
	public void cleanUpWorkshop() {
	}
}

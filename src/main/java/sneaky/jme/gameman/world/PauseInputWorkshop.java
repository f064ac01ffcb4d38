/*
 * Binds one pause mapping so each press of its trigger toggles the world's enabled state.
 * setKeyboardOn flips keyboardOn at once and enqueues a task that adds or removes the mapping on
 * the application thread, reading the flag when the task runs. initWorkshop turns input on and
 * cleanUpWorkshop turns it off.
 */
package sneaky.jme.gameman.world;

import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;

import java.util.concurrent.Callable;

import sneaky.jme.appstate.world.WorldAppState;

public class PauseInputWorkshop extends SimpleWorkshop implements ActionListener {

	private static final String MAPPING_PAUSE = "Input_Pause";
	private Trigger triggerPause;
	private boolean keyboardOn = false;

	public PauseInputWorkshop() {
		super();
	}

	@Override
	public void initWorkshop(WorldAppState world) {
		super.initWorkshop(world);
		setKeyboardOn(true); //default to ON
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public void cleanUpWorkshop() {
		super.cleanUpWorkshop();
		setKeyboardOn(false);
	}

	/**
	 * While input is on, the mapping is swapped to the new trigger through the queue; while off,
	 * the trigger is just stored for the next registration.
	 */
	public void assignKeys(final Trigger trigger) {
		if (inputManager != null) {
			if (keyboardOn) {
				world.getApplication().enqueue(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						unregisterKeys();
						triggerPause = trigger;
						registerKeys();
						return null;
					}
				});
			}
			else {
				triggerPause = trigger;
			}
		}
	}

	public void setKeyboardOn(boolean setKeyboardOn) {
		// Does nothing before initWorkshop or when the state is unchanged.
		if (inputManager != null && keyboardOn != setKeyboardOn) {

			//default to the Escape key
			if (setKeyboardOn && triggerPause == null) {
				// keyboardOn is still false here, so this only stores Escape as the trigger.
				assignKeys(new KeyTrigger(KeyInput.KEY_ESCAPE));
			}

			keyboardOn = setKeyboardOn;
			world.getApplication().enqueue(new KeyboardRegistrationCallable());
		}
	}

	private void registerKeys() {
		inputManager.addMapping(MAPPING_PAUSE, triggerPause);
		inputManager.addListener(this, MAPPING_PAUSE);
	}

	private void unregisterKeys() {
		inputManager.deleteMapping(MAPPING_PAUSE);
		inputManager.removeListener(this);
	}

	@Override
	public void onAction(String name, boolean isPressed, float tpf) {
		if (MAPPING_PAUSE.equals(name) && isPressed) {
			// Key releases are ignored.
			world.toggleEnabled();
		}
	}

	private class KeyboardRegistrationCallable implements Callable<Void> {

		@Override
		public Void call() throws Exception {
			if (keyboardOn) {
				registerKeys();
			}
			else {
				unregisterKeys();
			}
			return null;
		}
	}
}

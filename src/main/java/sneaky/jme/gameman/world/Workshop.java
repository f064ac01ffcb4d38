package sneaky.jme.gameman.world;

import sneaky.jme.appstate.world.WorldAppState;

/**
 * A Workshop module is a piece of functionality that can be plugged 
 * into a world.  They are designed to provide functionality that you 
 * could use in more than one world.
 * Simply initialize it with your world, and the world with all the Workshops 'n stuff 
 * when it initializes and clean up occurs at the same time with a call to 
 * cleanupWorkshop(). 
 * To keep with the spirit, the Workshops setEnabled() should do its best not to be intrusive.
 * There will be some exceptions to the rules.
 */
public interface Workshop<W extends WorldAppState> {

	/**
	 * Called by the world when it loads, with that world. Implementations may keep references
	 * taken from it.
	 */
	public abstract void initWorkshop(W world);

	/**
	 * Receives the world's enabled flag.
	 */
	public abstract void setEnabled(boolean enabled);

	/**
	 * Called when the world unloads. It should undo what initWorkshop set up.
	 */
	public abstract void cleanUpWorkshop();
}

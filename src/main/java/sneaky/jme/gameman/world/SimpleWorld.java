package sneaky.jme.gameman.world;

import java.util.ArrayDeque;
import java.util.Iterator;

import sneaky.jme.appstate.world.WorldAppState;

/**
 * Just a simple world that contains and manages one or more Workshops.  Not so much useful 
 * in and of it self.  If you need one, consider adding some extra functionality here.  The 
 * world has several features, but is not very useful if it contains no Workshops.  
 * Typically, you would extend this to create your own "levels" or "worlds".  e.g. a Tutorial world.
 */
public class SimpleWorld extends WorldAppState {

	// initial capacity of 8 Workshops
	private final ArrayDeque<Workshop> workshops = new ArrayDeque<>(8);

	protected void addWorkshop(Workshop workshop) {
		// A workshop may be added only once, checked with equals, so it is never initialized or
		// cleaned up twice.
		if (workshops.contains(workshop)) {
			throw new IllegalStateException("workshop is already added: " + workshop);
		}
		workshops.add(workshop);
	}

	/**
	 * Returns the first workshop, in the order added, whose class is workshopClass or a subclass
	 * of it. Returns null if there is none.
	 */
	public <T extends Workshop> T getWorkshop(Class<T> workshopClass) {
		Workshop workshop = null;
		for (Iterator<Workshop> i = workshops.iterator(); i.hasNext();) {
			workshop = i.next();
			if (workshopClass.isAssignableFrom(workshop.getClass())) {
				//got it.
				return (T) workshop;
			}
		}
		return null;
	}

	public SimpleWorld() {
		super();
	}

	@Override
	protected void initAppStates() {
	}

	@Override
	protected void loadWorld() throws Throwable {
		//init any Workshops 
		for (Workshop w : workshops) {
			// Workshops are initialized in the order they were added, so they must be added before
			// loadWorld runs.
			w.initWorkshop(this);
		}
	}

	@Override
	protected void unloadWorld() {
		for (Workshop w : workshops) {
			// Cleanup runs in the same order as initialization, not in reverse.
			w.cleanUpWorkshop();
		}
	}

	@Override
	protected void startWorld() {
		//not much to do here for a SimpleWorld.
	}

	@Override
	public void update(float tpf) {
	}

	/**
	 * Forwards the enabled flag to all Workshops.
	 */
	@Override
	protected void setWorldEnabled(boolean enabled) {
		//forward along to Workshops 
		for (Workshop w : workshops) {
			w.setEnabled(enabled);
		}
	}
}

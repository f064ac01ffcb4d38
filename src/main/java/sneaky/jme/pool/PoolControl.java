package sneaky.jme.pool;

import com.jme3.scene.control.Control;

/**
 * Interface for using a PoolControlBased spatial pool.
 */
public interface PoolControl extends Control {

	/**
	 * Active means checked out. Only inactive items are handed out by checkout.
	 */
	boolean isActive();

	boolean isEnabled();

	void setActive(boolean isActive);

	void setEnabled(boolean enabled);
}

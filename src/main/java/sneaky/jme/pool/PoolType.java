package sneaky.jme.pool;

import com.jme3.scene.Spatial;

/**
 * Interface based on the Strategy pattern.
 * Implementations define how details of Spatial Pool work, 
 * such as how Enabled & Active is mapped to your Control/Spatial.
 */
public interface PoolType {

	//just one implementation singleton per classloader
	public static final PoolType CONTROL = PoolTypeControl.INSTANCE;
	
	//just one implementation singleton per classloader
	public static final PoolType USER_DATA = PoolTypeUserData.INSTANCE;

	/**
	 * Called during pool creation and grow.
	 */
	public abstract void validateSpatial(Spatial spatial);

	/**
	 * Checkout sets true, and the pool's clear methods set false.
	 */
	public abstract void setActive(Spatial spatial, boolean active);

	public abstract boolean isActive(Spatial spatial);

	/**
	 * Not every type supports this. The user data type throws.
	 */
	public abstract void setEnabled(Spatial spatial, boolean enabled);

	/**
	 * Returns a brief and familiar description for the type of Spatial.
	 */
	public abstract String getDescription(Spatial spatial);
}

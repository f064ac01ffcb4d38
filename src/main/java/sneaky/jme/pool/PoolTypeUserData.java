package sneaky.jme.pool;

import com.jme3.scene.Spatial;

/**
 * Strategy Pattern for simulating old-school "revive()" behavior.
 * For this type of spatial pool, you can return it to the pool by setting 
 * isActive user data to false. e.g. PoolTypeUserData.returnToPool(spatial)
 */
public class PoolTypeUserData implements PoolType {

	/**
	 * The user data key that holds the active flag as a Boolean.
	 */
	private static final String USER_DATA_IS_ACTIVE = "SpatialPool_isActive";
	public static final PoolType INSTANCE = new PoolTypeUserData();

	private PoolTypeUserData() {
	}

	/**
	 * Call this to return the spatial to the pool.
	 */
	public static void returnToPool(Spatial pooledSpatial) {
		// The next checkout may hand this spatial out again.
		pooledSpatial.setUserData(USER_DATA_IS_ACTIVE, false);
	}

	@Override
	public void validateSpatial(Spatial spatial) {
		// This sets the flag instead of checking it, so every new spatial starts inactive whatever
		// the creator did.
		spatial.setUserData(USER_DATA_IS_ACTIVE, false);
	}

	@Override
	public void setActive(Spatial spatial, boolean active) {
		spatial.setUserData(USER_DATA_IS_ACTIVE, active);
	}

	@Override
	public boolean isActive(Spatial spatial) {
		// A spatial that never passed validateSpatial has no such key, and the unboxing throws
		// NullPointerException.
		return (Boolean) spatial.getUserData(USER_DATA_IS_ACTIVE);
	}

	@Override
	public void setEnabled(Spatial spatial, boolean enabled) {
		// Enabled has no mapping for user-data spatials.
		throw new UnsupportedOperationException("Can't use setEnabled on a SpatialPool that isnt ControlBased.");
	}

	@Override
	public String getDescription(Spatial spatial) {
		return spatial.getName();
	}
}

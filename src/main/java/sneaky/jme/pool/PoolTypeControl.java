/*
 * Maps a pool's active and enabled state onto the PoolControl attached to each spatial, so the
 * control itself decides when its spatial returns to the pool. validateSpatial rejects a new
 * spatial that lacks a PoolControl or is already active, and setActive and isActive throw
 * NoPoolControlException when the control is missing.
 */
package sneaky.jme.pool;

import com.jme3.scene.Spatial;

import sneaky.jme.pool.exception.NoPoolControlException;
import sneaky.jme.pool.exception.SpatialPoolError;

/**
 * Strategy Pattern for simulating old-school "revive()" behavior.
 * U gotta have a PoolControlBased Spatial.
 */
public class PoolTypeControl implements PoolType {

	/**
	 * Only instance, since the constructor is private; PoolType.CONTROL refers to it.
	 */
	public static final PoolType INSTANCE = new PoolTypeControl();

	private PoolTypeControl() {
	}

	@Override
	public void validateSpatial(Spatial spatial) {
		//spatial must have proper control.
		PoolControl control = spatial.getControl(PoolControl.class);
		if (control == null) {
			throw new SpatialPoolError("Looks like the creator returned a sptial without a PoolControl,"
					+ " that is not allowed for a Control Based Spatial Pool.");
		}
		//spatial must be inactive
		if (control.isActive()) {
			// A new spatial must start inactive, since the pool treats inactive spatials as free
			// to check out.
			throw new SpatialPoolError("Looks like the creator returned a spatial where the control is"
					+ " already Active. this is not allowed. isActive() == false is required upon creation.");
		}
	}

	@Override
	public void setActive(Spatial spatial, boolean active) {
		PoolControl control = spatial.getControl(PoolControl.class);
		if (control == null) {
			throw new NoPoolControlException("Spatial has no PoolControl but the type of SpatialPool requires it.");
		}
		control.setActive(active);
	}

	@Override
	public boolean isActive(Spatial spatial) {
		PoolControl control = spatial.getControl(PoolControl.class);
		if (control == null) {
			throw new NoPoolControlException("Spatial has no PoolControl but the type of SpatialPool requires it.");
		}
		return control.isActive();
	}

	@Override
	public void setEnabled(Spatial spatial, boolean enabled) {
		PoolControl control = spatial.getControl(PoolControl.class);
		control.setEnabled(enabled);
	}

	@Override
	public String getDescription(Spatial spatial) {
		PoolControl control = spatial.getControl(PoolControl.class);
		// The description is the control's class name, not the spatial's name.
		return control.getClass().getSimpleName();
	}
}

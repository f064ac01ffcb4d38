package sneaky.jme.pool;

import com.jme3.scene.Spatial;

/**
 * A pool of jME Spatials.  Pooling objects can alleviate several 
 * problems by recycling objects.  Garbage collection can be performed 
 * less often or almost never.  Memory fragmentation can be reduced 
 * or eliminated.  Allocation and De-Allocation of the object is avoided.
 * Generally, pooling offers quick reuse of object within code.  However, 
 * all this reuse can also lead to state bugs.  Best practices should be applied.
 */
public interface SpatialPool {

	/**
	 * Hands out an inactive item and marks it active. When none is free, CapacityPolicy decides
	 * whether to grow, return null or throw.
	 */
	Spatial checkout();

	/**
	 * Removes all instances from the pool and re-creates the number that
	 * was initially created.
	 */
	void deepClear();

	/**
	 * Everything is set to NOT active.
	 * Removes from the pool, all object exceeding the min_capacity.
	 * Cull hints within the Pool are left intact.
	 */
	void clear();

	/**
	 * Everything is set to NOT active.
	 * Cull hints within the Pool are left intact.
	 */
	void setActiveFalse();

	/**
	 * Removes in-active objects from the pool, down to the min_capacity.
	 */
	void clearInactive();

	void setCapacityPolicy(CapacityPolicy capacityPolicy);

	/**
	 * Applies enabled true/false to contained items (when available).
	 */
	void setEnabled(boolean enabled);

	/**
	 * Counts items currently checked out.
	 */
	int numActive();

	/**
	 * All items held, active or not.
	 */
	int size();

	/**
	 * The size at which growth stops. Under FlexibleLimit, size can exceed it.
	 */
	int sizeMax();
}

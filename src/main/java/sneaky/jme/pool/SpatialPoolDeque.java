package sneaky.jme.pool;

import com.jme3.scene.Spatial;

import java.util.ArrayDeque;
import java.util.Iterator;

import sneaky.jme.pool.exception.FixedLimitException;
import sneaky.jme.pool.exception.SpatialPoolError;

/**
 * A simple pool for recycling jme3 Spatials, using state based information.
 * Your spatials should do most of their work during their updateLogicalState()
 * method. When new Spatials are created, they are set in-active. Spatials can
 * return to the pool simply by setting themselves to an in-active state.
 * 
 * Pool uses an ArrayDeque for searching and managing the pool.
 */
public abstract class SpatialPoolDeque implements SpatialPool {

	private CapacityPolicy capacityPolicy;
	private final int minCapacity;
	private final PoolType poolType;
	private final int maxCapacity;
	private ArrayDeque<Spatial> pool;

	/**
	 * Requires poolSize >= 1 and 0 <= minCapacity <= poolSize. For example, (8, 2) creates 2
	 * spatials now and grows to 8 on demand.
	 */
	public SpatialPoolDeque(int poolSize, int minCapacity, CapacityPolicy capacityPolicy, PoolType poolType) {
		if (poolSize < 1) {
			throw new IllegalArgumentException("poolSize must be >= 1");
		}
		if (minCapacity < 0) {
			throw new IllegalArgumentException("minCapacity must be >= 0");
		}
		if (minCapacity > poolSize) {
			throw new IllegalArgumentException("minCapacity must <= poolSize");
		}

		this.minCapacity = minCapacity;

		// This is final, so no subclass override runs during construction. A null policy becomes
		// FixedLimitThrowException.
		setCapacityPolicy(capacityPolicy);

		this.poolType = (poolType == null) ? PoolType.CONTROL : poolType;
		maxCapacity = poolSize;

		pool = new ArrayDeque<>(poolSize);

		//populate the pool
		for (int i = 0; i < minCapacity; i++) {
			increasePoolSize();
		}
	}

	/**
	 * Creates a new Spatial instance, validates it (it must be in-active) 
	 * and adds it to the pool.
	 */
	private Spatial increasePoolSize() {
		Spatial spatial = createSpatial();
		if (spatial == null) {
			throw new SpatialPoolError("Looks like the creator returned null. the Spatial Creator callable is"
					+ " supposed to return the spatial it created. ");
		}
		// Validating before adding keeps a rejected spatial out of the pool.
		poolType.validateSpatial(spatial);
		pool.add(spatial);
		return spatial;
	}

	/**
	 * Core pool functionality.  Find an in-active item.  If the pool grows, 
	 * it should grow one at a time.  The user option of CapacityPolicy, 
	 * determines how the pool behaves.  If the pool is set to not grow, 
	 * exceptions are an option as well as 'return null'.  This pattern 
	 * is design for fast access (tight loop), one-by-one.
	 */
	@Override
	public Spatial checkout() {
		Spatial spatial = null;
		// A linear scan from the head. The first inactive item wins, so older items are reused
		// first.
		for (Iterator<Spatial> i = pool.iterator(); i.hasNext();) {
			spatial = i.next();
			if (!poolType.isActive(spatial)) {
				poolType.setActive(spatial, true);
				return spatial;
			}
		}
		//none found.  
		if (pool.size() < maxCapacity) {
			spatial = increasePoolSize();
			poolType.setActive(spatial, true);
		}
		else {
			switch (capacityPolicy) {
				case FlexibleLimit:
					// Grows past maxCapacity one item at a time, so size() can exceed sizeMax().
					spatial = increasePoolSize();
					poolType.setActive(spatial, true);
					break;
				case FixedLimitReturnNull:
					return null;
				case FixedLimitThrowException:
					throw new FixedLimitException("attempted to checkout() spatial from pool"
							+ " but the pool is at capacity.\n" + toString());
				default:
					// Unreachable for the current CapacityPolicy constants.
					throw new AssertionError(capacityPolicy.name());
			}
		}
		return spatial;
	}

	@Override
	public final void setCapacityPolicy(CapacityPolicy capacityPolicy) {
		this.capacityPolicy = (capacityPolicy == null) ? CapacityPolicy.FixedLimitThrowException : capacityPolicy;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The user data type throws here.
		for (Spatial spatial : pool) {
			poolType.setEnabled(spatial, enabled);
		}
	}

	@Override
	public final int sizeMax() {
		return maxCapacity;
	}

	@Override
	public final int size() {
		return pool.size();
	}

	@Override
	public final int numActive() {
		int count = 0;
		for (Spatial spatial : pool) {
			if (poolType.isActive(spatial)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public final void deepClear() {
		// Everything is marked inactive before it is dropped, so spatials still held elsewhere
		// read as returned. The pool is then refilled with new spatials up to minCapacity.
		for (Spatial spatial : pool) {
			if (poolType.isActive(spatial)) {
				poolType.setActive(spatial, false);
			}
		}
		pool.clear();

		//Populate the pool
		for (int i = 0; i < minCapacity; i++) {
			increasePoolSize();
		}
	}

	@Override
	public final void clear() {
		// The first minCapacity items in deque order are kept. For example, with min 2 and size 5,
		// all are set inactive and items 2 to 4 are removed.
		int count = 0;
		for (Iterator<Spatial> i = pool.iterator(); i.hasNext();) {
			Spatial spatial = i.next();
			if (poolType.isActive(spatial)) {
				poolType.setActive(spatial, false);
			}
			//need to obey min_capacity for pre-populated pool.
			if (count >= minCapacity) {
				i.remove();
			}
			count++;
		}
	}

	@Override
	public final void setActiveFalse() {
		for (Iterator<Spatial> i = pool.iterator(); i.hasNext();) {
			Spatial spatial = i.next();
			if (poolType.isActive(spatial)) {
				poolType.setActive(spatial, false);
			}
		}
	}

	@Override
	public final void clearInactive() {
		// num tracks the size as items are removed. Only inactive items go, and active ones stay
		// even above minCapacity.
		int num = pool.size();
		for (Iterator<Spatial> i = pool.iterator(); i.hasNext();) {
			//never shrink below min_capacity
			if (num <= minCapacity) {
				break;
			}
			Spatial spatial = i.next();
			if (!poolType.isActive(spatial)) {
				i.remove();
				num--;
			}
		}
	}

	/**
	 * Used by toString().
	 */
	private String getPoolDescription() {
		// The first item names the pool. An empty pool reports "unknown".
		Spatial first = pool.peekFirst();
		return (first == null) ? "SpatialPool, unknown" : "SpatialPool, " + poolType.getDescription(first);
	}

	@Override
	public String toString() {
		// numActive scans every item, so this call is linear in size.
		return getPoolDescription() + ": active/size/max = " + numActive() + " / " + size() + " / " + sizeMax();
	}

	/**
	 * This should do the following;
	 * 
	 * 1) Have your callable create or instantiate an instance of the Spatial.
	 * 
	 * 2) Do not add the spatial to the JME3 scene graph.
	 * 
	 * 3) Set instantiated Spatial to in-active
	 * 
	 * 4) If your Spatial handles its own state-based machines
	 * (i.e. child-Mechanims), they should be set up to re-initialize when
	 * your Spatial is set to active.  They will usually handle this from 
	 * your Spatial.updateLogicalState(float tpf) method.
	 * 
	 * 5) Spatial must fit the PoolType in use (e.g. a PoolControl for PoolTypeControl).
	 * 
	 * 6) Spatial must be in-active upon return.
	 * 
	 * 7) Return your Spatial instance when finished.
	 * 
	 * @return a new Spatial instance ready for pooling.
	 */
	protected abstract Spatial createSpatial();
}

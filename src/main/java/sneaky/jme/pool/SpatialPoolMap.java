package sneaky.jme.pool;

import com.jme3.scene.Spatial;

import java.lang.reflect.ParameterizedType;

/**
 * A pool that internally makes multiple sub pools via an Enum.  
 * This much like how EnumMap is used in place of HashMap.  The Enum 
 * specified as <E> is exactly the Enum you'd expect to use as the 
 * key in a regular Map.  Each person that subclasses SpatialMapPool 
 * does so for a specific E.
 * e.g. public class EnemySpatialPoolMap extends SpatialPoolMap<EnemySPMapE>
 * 
 * All the same rules for SpatialPool, apply here.
 */
public abstract class SpatialPoolMap<E extends Enum<E>> implements SpatialPool {

	/**
	 * One sub-pool per enum constant, indexed by ordinal.
	 */
	private final SpatialPool[] pools;

	/**
	 * Default size of 4.  Min Capacity defaults to zero
	 */
	public SpatialPoolMap() {
		// A null policy, type and backing fall back to FixedLimitThrowException, CONTROL and
		// ArrayDeque.
		this(4, 0, null, null, null);
	}

	/**
	 * Default min capacity to match poolSize.
	 */
	public SpatialPoolMap(int poolSize) {
		this(poolSize, poolSize, null, null, null);
	}

	public SpatialPoolMap(int poolSize, int minCapacity) {
		this(poolSize, minCapacity, null, null, null);
	}

	public SpatialPoolMap(int poolSize, int minCapacity, CapacityPolicy capacityPolicy) {
		this(poolSize, minCapacity, capacityPolicy, null, null);
	}

	public SpatialPoolMap(CapacityPolicy capacityPolicy, PoolType poolType, Backing backing) {
		this(4, 0, capacityPolicy, poolType, backing);
	}

	public SpatialPoolMap(int poolSize, int minCapacity, CapacityPolicy capacityPolicy, PoolType poolType, Backing backing) {
		// Reads E from the direct superclass's type argument, so the concrete class must extend
		// SpatialPoolMap<SomeEnum> directly.
		Class<E> enumClass = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		//get the enums, and create an array to hold the pools.
		E[] enumConstants = enumClass.getEnumConstants();
		pools = new SpatialPool[enumConstants.length];

		// Constants that implement SpatialPoolMapEnum supply their own size and min capacity.
		// Others use the constructor's values.
		for (final E e : enumConstants) {
			SpatialPoolMapEnum poolEnum = null;
			//check out if its SpatialPoolMapEnum
			if (e instanceof SpatialPoolMapEnum) {
				poolEnum = (SpatialPoolMapEnum) e;
			}

			//no backing given means ArrayDeque
			switch (backing == null ? Backing.ArrayDeque : backing) {
				case Primitive:
					// Each sub-pool forwards createSpatial to this map with its own constant.
					pools[e.ordinal()] = new SpatialPoolPrimitive(poolEnum == null ? poolSize : poolEnum.getPoolSize(),
							poolEnum == null ? minCapacity : poolEnum.getPoolMinCapacity(),
							capacityPolicy, poolType) {
						@Override
						protected Spatial createSpatial() {
							return SpatialPoolMap.this.createSpatial(e);
						}
					};
					break;
				default:
					// The sub-pool constructor fills minCapacity at once, so createSpatial(E) runs
					// before this map's subclass fields are assigned.
					pools[e.ordinal()] = new SpatialPoolDeque(poolEnum == null ? poolSize : poolEnum.getPoolSize(),
							poolEnum == null ? minCapacity : poolEnum.getPoolMinCapacity(),
							capacityPolicy, poolType) {
						@Override
						protected Spatial createSpatial() {
							return SpatialPoolMap.this.createSpatial(e);
						}
					};
					break;
			}
		}
	}

	/**
	 * Checkout from a specific spatial pool.
	 */
	public final Spatial checkout(E element) {
		return pools[element.ordinal()].checkout();
	}

	public final SpatialPool getPool(E element) {
		return pools[element.ordinal()];
	}

	/**
	 * can't use checkout pool, must use the Enum version.
	 */
	@Override
	public final Spatial checkout() {
		// There is no single sub-pool to choose.
		throw new UnsupportedOperationException("Can't use checkout() with SpatialPoolMap, use checkout(Enum element)");
	}

	@Override
	public void deepClear() {
		for (SpatialPool pool : pools) {
			pool.deepClear();
		}
	}

	@Override
	public void clear() {
		for (SpatialPool pool : pools) {
			pool.clear();
		}
	}

	@Override
	public void setActiveFalse() {
		for (SpatialPool pool : pools) {
			pool.setActiveFalse();
		}
	}

	@Override
	public void clearInactive() {
		for (SpatialPool pool : pools) {
			pool.clearInactive();
		}
	}

	@Override
	public final void setCapacityPolicy(CapacityPolicy capacityPolicy) {
		// Overrides every sub-pool's policy, including per-element choices. A null policy becomes
		// FixedLimitThrowException in a deque sub-pool.
		for (SpatialPool pool : pools) {
			pool.setCapacityPolicy(capacityPolicy);
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		for (SpatialPool pool : pools) {
			pool.setEnabled(enabled);
		}
	}

	@Override
	public final int numActive() {
		int count = 0;
		for (SpatialPool pool : pools) {
			count += pool.numActive();
		}
		return count;
	}

	@Override
	public final int size() {
		int count = 0;
		for (SpatialPool pool : pools) {
			count += pool.size();
		}
		return count;
	}

	@Override
	public final int sizeMax() {
		// The sum of sub-pool limits. For example, three constants at the default 4 give 12.
		int count = 0;
		for (SpatialPool pool : pools) {
			count += pool.sizeMax();
		}
		return count;
	}

	/**
	 * Provides a toString() description of each subpool.
	 */
	public String getDetailedPoolInformation() {
		// count keeps a newline from following the last sub-pool.
		int count = 0;
		String s = toString() + "\n";
		for (SpatialPool pool : pools) {
			count++;
			s += pool.toString();
			if (count < pools.length) {
				s += "\n";
			}
		}
		return s;
	}

	@Override
	public String toString() {
		// The same reflection as the constructor, with the same subclassing rule.
		Class<E> enumClass = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		return "SpatialPoolMap, " + enumClass.getSimpleName() + ": active/size/max/pools = "
				+ numActive() + " / " + size() + " / " + sizeMax() + " / " + pools.length;
	}

	/**
	 * Elements are mapped to their own private pool.  For each element, the 
	 * the user of this class should return a Spatial that is ready for pooling 
	 * according to what SpatialPool type is used.  
	 */
	protected abstract Spatial createSpatial(E element);

	public enum Backing {

		ArrayDeque, Primitive
	}
}

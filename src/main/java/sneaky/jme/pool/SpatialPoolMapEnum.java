package sneaky.jme.pool;

/**
 * Implement on the map's enum to give each constant its own pool size and min capacity.
 */
public interface SpatialPoolMapEnum {

	/**
	 * Custom pool size for the pool of this element.
	 * Pools sizes can not be negative or zero.
	 */
	int getPoolSize();

	/**
	 * Custom min capacity for the pool of this element.
	 * Min capacity can not be negative.
	 */
	int getPoolMinCapacity();
}

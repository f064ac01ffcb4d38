package sneaky.jme.pool;

/**
 * Options for Capacity Policy.
 */
public enum CapacityPolicy {

	/**
	 * Pool will increase size when user wants more than the current pool size.
	 */
	FlexibleLimit,
	/**
	 * Pool will return null when user wants more than the current pool size.
	 */
	FixedLimitReturnNull,
	/**
	 * Pool will throw an Exception when user wants more than the current pool
	 * size.
	 */
	FixedLimitThrowException
}

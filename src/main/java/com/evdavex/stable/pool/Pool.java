package com.evdavex.stable.pool;

/**
 * A pool of reusable instances.
 */
public interface Pool<T> {
	/**
	 * An instance from the pool, or null when it is empty.
	 */
	T acquire();

	/**
	 * Gives an instance back; false when the pool has no room for it.
	 */
	boolean release(T instance);
}

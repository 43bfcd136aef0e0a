/*
 * A fixed-capacity LIFO pool: release pushes an instance onto an array and acquire pops the most
 * recently released one, or returns null when the pool is empty.
 */
package com.evdavex.stable.pool;

public class SimplePool<T> implements Pool<T> {
	private int size;
	private final Object[] items;
	
	public SimplePool(int maxPoolSize) {
		if (maxPoolSize <= 0)
			throw new IllegalArgumentException("The max pool size must be > 0");
		this.items = new Object[maxPoolSize];
	}

	/**
	 * Compares by identity in a linear scan, so each release costs time in proportion to the pool
	 * size.
	 */
	private boolean contains(T instance) {
		int i = 0;
		while (true) {
			if (i >= this.size)
				return false;
			if (this.items[i] == instance)
				break;
			++i;
		}
		return true;
	}

	@Override
	public T acquire() {
		if (this.size > 0) {
			int j = this.size - 1;
			Object item = this.items[j];
			// Clearing the slot drops the pool's reference to the item it hands out.
			this.items[j] = null;
			this.size = j;
			return (T) item;
		}
		return null;
	}

	@Override
	public boolean release(T instance) {
		// Releasing an instance that is already pooled throws; when the pool is full, the instance
		// is not kept and false is returned.
		if (contains(instance))
			throw new IllegalStateException("Already in the pool!");
		if (this.size < this.items.length) {
			this.items[this.size] = instance;
			++this.size;
			return true;
		}
		return false;
	}
}

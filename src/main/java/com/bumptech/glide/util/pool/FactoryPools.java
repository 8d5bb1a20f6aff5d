package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Provides factory methods for pools whose objects are created on demand. */
public final class FactoryPools {

	/**
	 * Returns a new pool of lists with a size of 20.
	 *
	 * @param <T> The element type of the lists that will be in the pool.
	 */
	public static <T> Pools.Pool<List<T>> threadSafeList() {
		return FactoryPools.threadSafeList(20);
	}

	/**
	 * Returns a new pool of lists of the given size. Lists are cleared before they go back to the pool.
	 *
	 * @param <T>     The element type of the lists that will be in the pool.
	 * @param maxSize The maximum number of lists to store in the pool.
	 */
	public static <T> Pools.Pool<List<T>> threadSafeList(int maxSize) {
		// clear() keeps an ArrayList's capacity, so a reused list does not grow its backing array
		// again.
		return build(
				new Pools.SynchronizedPool(maxSize),
				new Factory<List<T>>() {
					@Override
					public List<T> create() {
						return new ArrayList<>();
					}
				},
				new Resetter<List<T>>() {
					@Override
					public void reset(List<T> object) {
						object.clear();
					}
				});
	}

	/**
	 * Returns a new pool of the given size.
	 *
	 * @param <T>     The type of object that will be in the pool.
	 * @param maxSize The maximum number of objects to store in the pool.
	 * @param factory The factory that creates new instances when the pool is empty.
	 */
	public static <T extends Poolable> Pools.Pool<T> threadSafe(int maxSize, Factory<T> factory) {
		return build(new Pools.SynchronizedPool(maxSize), factory);
	}

	/**
	 * Pools built here get the shared no-op resetter, so only the state mark changes on release.
	 */
	private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory) {
		return build(pool, factory, FactoryPools.<T>emptyResetter());
	}

	/**
	 * Returns a new pool that wraps the given one.
	 *
	 * @param <T>      The type of object that will be in the pool.
	 * @param pool     The wrapped pool that actually stores the objects.
	 * @param factory  The factory that creates new instances when the pool is empty.
	 * @param resetter The resetter that resets objects before they are released back to the pool.
	 */
	private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
		return new FactoryPool<>(pool, factory, resetter);
	}

	/**
	 * One no-op instance serves every T because it never reads its argument; the cast is
	 * unchecked.
	 */
	private static <T> Resetter<T> emptyResetter() {
		return (Resetter<T>) EMPTY_RESETTER;
	}

	/**
	 * Resets data inside an object before it is returned to the pool.
	 *
	 * @param <T> The type of object that will be reset.
	 */
	public interface Resetter<T> {
		void reset(T object);
	}

	/**
	 * Creates new instances of an object when the pool is empty.
	 *
	 * @param <T> The type of object that this factory creates.
	 */
	public interface Factory<T> {
		T create();
	}

	/**
	 * An object that exposes the state object that is marked when it leaves or returns to a pool.
	 */
	public interface Poolable {

		StateVerifier getVerifier();
	}

	/**
	 * Takes from the wrapped pool first and calls the factory only when that returns null.
	 */
	private static final class FactoryPool<T> implements Pools.Pool<T> {
		private final Factory<T> factory;
		private final Resetter<T> resetter;
		private final Pools.Pool<T> pool;

		FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
			this.pool = pool;
			this.factory = factory;
			this.resetter = resetter;
		}

		@Override
		public T acquire() {
			T result = pool.acquire();
			if (result == null) {
				result = factory.create();
				if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
					// The message is built but not logged.
					String message = "Created new " + result.getClass();
				}
			}
			// Both reused and newly created objects are marked with false; objects that do not
			// implement Poolable pass through unmarked.
			if (result instanceof Poolable) {
				((Poolable) result).getVerifier().setRecycled(false);
			}
			return result;
		}

		@Override
		public boolean release(T instance) {
			// Order on release: mark with true, reset, then offer to the wrapped pool. The reset
			// runs even when that pool declines the object, and its boolean is returned unchanged.
			if (instance instanceof Poolable) {
				((Poolable) instance).getVerifier().setRecycled(true);
			}
			resetter.reset(instance);
			return pool.release(instance);
		}
	}

	private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
		@Override
		public void reset(Object object) {
			// Do nothing.
		}
	};

}

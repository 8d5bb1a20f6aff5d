package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Provides factory methods for pools whose objects are created on demand. */
public final class a_2 {

	/**
	 * Returns a new pool of lists with a size of 20.
	 *
	 * @param <T> The element type of the lists that will be in the pool.
	 */
	public static <T> Pools.Pool<List<T>> b() {
		return a_2.a(20);
	}

	/**
	 * Returns a new pool of lists of the given size. Lists are cleared before they go back to the pool.
	 *
	 * @param <T>     The element type of the lists that will be in the pool.
	 * @param maxSize The maximum number of lists to store in the pool.
	 */
	public static <T> Pools.Pool<List<T>> a(int maxSize) {
		// clear() keeps an ArrayList's capacity, so a reused list does not grow its backing array
		// again.
		return a(
				new Pools.SynchronizedPool(maxSize),
				new d_2<List<T>>() {
					@Override
					public List<T> a() {
						return new ArrayList<>();
					}
				},
				new g_2<List<T>>() {
					@Override
					public void a(List<T> object) {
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
	public static <T extends f_2> Pools.Pool<T> a(int maxSize, d_2<T> factory) {
		return a(new Pools.SynchronizedPool(maxSize), factory);
	}

	/**
	 * Pools built here get the shared no-op resetter, so only the state mark changes on release.
	 */
	private static <T extends f_2> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory) {
		return a(pool, factory, a_2.<T>a());
	}

	/**
	 * Returns a new pool that wraps the given one.
	 *
	 * @param <T>      The type of object that will be in the pool.
	 * @param pool     The wrapped pool that actually stores the objects.
	 * @param factory  The factory that creates new instances when the pool is empty.
	 * @param resetter The resetter that resets objects before they are released back to the pool.
	 */
	private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
		return new e_2<>(pool, factory, resetter);
	}

	/**
	 * One no-op instance serves every T because it never reads its argument; the cast is
	 * unchecked.
	 */
	private static <T> g_2<T> a() {
		return (g_2<T>) a;
	}

	/**
	 * Resets data inside an object before it is returned to the pool.
	 *
	 * @param <T> The type of object that will be reset.
	 */
	public interface g_2<T> {
		void a(T object);
	}

	/**
	 * Creates new instances of an object when the pool is empty.
	 *
	 * @param <T> The type of object that this factory creates.
	 */
	public interface d_2<T> {
		T a();
	}

	/**
	 * An object that exposes the state object that is marked when it leaves or returns to a pool.
	 */
	public interface f_2 {

		StateVerifier e();
	}

	/**
	 * Takes from the wrapped pool first and calls the factory only when that returns null.
	 */
	private static final class e_2<T> implements Pools.Pool<T> {
		private final d_2<T> a;
		private final g_2<T> b;
		private final Pools.Pool<T> c;

		e_2(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
			this.c = pool;
			this.a = factory;
			this.b = resetter;
		}

		@Override
		public T acquire() {
			T result = c.acquire();
			if (result == null) {
				result = a.a();
				if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
					// The message is built but not logged.
					String message = "Created new " + result.getClass();
				}
			}
			// Both reused and newly created objects are marked with false; objects that do not
			// implement f_2 pass through unmarked.
			if (result instanceof f_2) {
				((f_2) result).e().setRecycled(false);
			}
			return result;
		}

		@Override
		public boolean release(T instance) {
			// Order on release: mark with true, reset, then offer to the wrapped pool. The reset
			// runs even when that pool declines the object, and its boolean is returned unchanged.
			if (instance instanceof f_2) {
				((f_2) instance).e().setRecycled(true);
			}
			b.a(instance);
			return c.release(instance);
		}
	}

	private static final g_2<Object> a = new g_2<Object>() {
		@Override
		public void a(Object object) {
			// Do nothing.
		}
	};

}

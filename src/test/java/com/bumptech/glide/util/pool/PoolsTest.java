/*
 * Checks FactoryPools under Robolectric. A released list comes back empty and is reused. A
 * released Poolable is marked recycled until it is acquired again. A pool that is already full
 * refuses a release but still clears the list.
 */
package com.bumptech.glide.util.pool;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PoolsTest {

    /**
     * A minimal Poolable; the pool flips its verifier's recycled state on release and on acquire.
     */
    static class Item implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void listPoolHandsBackReleasedListCleared() {
        Pools.Pool<List<String>> pool = FactoryPools.threadSafeList();
        List<String> list = pool.acquire();
        list.add("page");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        // The one cached list was just taken out, so the pool is empty again and this acquire has
        // to create a new list.
        assertNotSame(again, pool.acquire());
    }

    @Test
    public void objectPoolMarksRecycledAndReusesObject() {
        // Capacity 1, so the single released item fills the pool.
        Pools.Pool<Item> pool = FactoryPools.threadSafe(1, new FactoryPools.Factory<Item>() {
            @Override
            public Item create() {
                return new Item();
            }
        });
        Item item = pool.acquire();
        // A newly created item is not marked recycled, so this call must not throw.
        item.getVerifier().throwIfRecycled();
        pool.release(item);
        try {
            item.getVerifier().throwIfRecycled();
            fail("a released object is marked recycled");
        } catch (IllegalStateException expected) {
        }
        assertSame(item, pool.acquire());
        item.getVerifier().throwIfRecycled();
    }

    @Test
    public void fullPoolDeclinesButStillResets() {
        // Capacity 1: releasing first fills the pool, so releasing second is refused.
        Pools.Pool<List<String>> pool = FactoryPools.threadSafeList(1);
        List<String> first = pool.acquire();
        List<String> second = pool.acquire();
        pool.release(first);
        second.add("x");
        // release returns false when the pool is full, yet the list has still been cleared.
        assertTrue(!pool.release(second));
        assertTrue(second.isEmpty());
    }
}

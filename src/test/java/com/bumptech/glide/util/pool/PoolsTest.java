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

    static class Item implements a_2.f_2 {
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier e() {
            return verifier;
        }
    }

    @Test
    public void listPoolHandsBackReleasedListCleared() {
        Pools.Pool<List<String>> pool = a_2.b();
        List<String> list = pool.acquire();
        list.add("page");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        assertNotSame(again, pool.acquire());
    }

    @Test
    public void objectPoolMarksRecycledAndReusesObject() {
        Pools.Pool<Item> pool = a_2.a(1, new a_2.d_2<Item>() {
            @Override
            public Item a() {
                return new Item();
            }
        });
        Item item = pool.acquire();
        item.e().throwIfRecycled();
        pool.release(item);
        try {
            item.e().throwIfRecycled();
            fail("a released object is marked recycled");
        } catch (IllegalStateException expected) {
        }
        assertSame(item, pool.acquire());
        item.e().throwIfRecycled();
    }

    @Test
    public void fullPoolDeclinesButStillResets() {
        Pools.Pool<List<String>> pool = a_2.a(1);
        List<String> first = pool.acquire();
        List<String> second = pool.acquire();
        pool.release(first);
        second.add("x");
        assertTrue(!pool.release(second));
        assertTrue(second.isEmpty());
    }
}

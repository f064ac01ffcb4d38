/*
 * Runs the same checks against both SpatialPool backings, deque and primitive array, and against
 * the enum-keyed SpatialPoolMap. With PoolType.CONTROL, a Bullet control's active flag marks a
 * spatial as checked out; with USER_DATA, a "SpatialPool_isActive" user data flag does. The
 * factory methods subclass each backing around a supplied creator. One PoolMaker can therefore run
 * the shared scenario on either backing. Construction checks the size arguments and what the
 * creator returns.
 */
package sneaky.jme.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;

import java.util.function.Supplier;

import org.junit.Test;

import sneaky.jme.pool.exception.FixedLimitException;
import sneaky.jme.pool.exception.SpatialPoolError;

public class SpatialPoolTest {

    /**
     * The pool reads and writes this flag to tell free spatials from checked-out ones. Clearing
     * the flag is how a user gives a spatial back. Update and render do nothing.
     */
    static class Bullet extends AbstractControl implements PoolControl {
        private boolean active;

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public void setActive(boolean isActive) {
            active = isActive;
        }

        @Override
        protected void controlUpdate(float tpf) {
        }

        @Override
        protected void controlRender(RenderManager rm, ViewPort vp) {
        }
    }

    static Spatial bullet() {
        Node node = new Node("bullet");
        node.addControl(new Bullet());
        return node;
    }

    /**
     * Routes createSpatial to the supplier; the supplier is already called during construction,
     * which fills the pool to its minimum.
     */
    static SpatialPool deque(int size, int min, CapacityPolicy policy, PoolType type, Supplier<Spatial> creator) {
        return new SpatialPoolDeque(size, min, policy, type) {
            @Override
            protected Spatial createSpatial() {
                return creator.get();
            }
        };
    }

    static SpatialPool primitive(int size, int min, CapacityPolicy policy, PoolType type, Supplier<Spatial> creator) {
        return new SpatialPoolPrimitive(size, min, policy, type) {
            @Override
            protected Spatial createSpatial() {
                return creator.get();
            }
        };
    }

    /**
     * Lets the deque and primitive factories be passed interchangeably as method references.
     */
    interface PoolMaker {
        SpatialPool make(int size, int min, CapacityPolicy policy, PoolType type, Supplier<Spatial> creator);
    }

    private static boolean active(Spatial spatial) {
        return spatial.getControl(Bullet.class).isActive();
    }

    /**
     * What every pool does with PoolType CONTROL, whatever its backing.
     */
    private void checkoutAndClear(PoolMaker maker) {
        // Max 3 and minimum 1: construction builds one spatial, three checkouts fill the pool, and
        // the fourth returns null under FixedLimitReturnNull. Here the label is the control's
        // class name, while the USER_DATA test shows the node name.
        SpatialPool pool = maker.make(3, 1, CapacityPolicy.FixedLimitReturnNull, PoolType.CONTROL, SpatialPoolTest::bullet);
        assertEquals(1, pool.size());
        Spatial first = pool.checkout();
        Spatial second = pool.checkout();
        pool.checkout();
        assertTrue(active(first));
        assertNull("full", pool.checkout());
        assertEquals("SpatialPool, Bullet: active/size/max = 3 / 3 / 3", pool.toString());

        // Clearing the control's flag returns the spatial without calling the pool. numActive
        // drops to 2, and the next checkout hands back that same instance.
        second.getControl(Bullet.class).setActive(false);
        assertEquals(2, pool.numActive());
        assertSame("returned spatials are reused", second, pool.checkout());

        // setEnabled reaches the controls. setActiveFalse frees all three spatials but keeps them,
        // and clearInactive trims to the minimum of 1.
        pool.setEnabled(false);
        assertFalse(first.getControl(Bullet.class).isEnabled());
        pool.setActiveFalse();
        assertEquals(0, pool.numActive());
        assertEquals(3, pool.size());
        pool.clearInactive();
        assertEquals("never below the min capacity", 1, pool.size());

        pool.checkout();
        pool.checkout();
        // clear deactivates everything and trims to the minimum. deepClear also deactivates the
        // spatial still held as kept and builds new spatials, so the next checkout is a different
        // object.
        pool.clear();
        assertEquals(1, pool.size());
        assertEquals(0, pool.numActive());
        Spatial kept = pool.checkout();
        pool.deepClear();
        assertEquals(1, pool.size());
        assertFalse(active(kept));
        assertNotSame("deepClear makes new spatials", kept, pool.checkout());

        // A null policy acts as FixedLimitThrowException. With one spatial already out, two more
        // reach the limit of 3, and the next checkout throws.
        pool.setCapacityPolicy(null);
        pool.checkout();
        pool.checkout();
        try {
            pool.checkout();
            fail("null is FixedLimitThrowException");
        } catch (FixedLimitException expected) {
        }
    }

    @Test
    public void dequePoolsCheckOutReuseAndClear() {
        checkoutAndClear(SpatialPoolTest::deque);
        // FlexibleLimit lets size pass the limit: two checkouts give size 2 while the deque's
        // sizeMax still reports 1.
        SpatialPool flexible = deque(1, 0, CapacityPolicy.FlexibleLimit, PoolType.CONTROL, SpatialPoolTest::bullet);
        flexible.checkout();
        flexible.checkout();
        assertEquals("grows past its limit", 2, flexible.size());
        assertEquals(1, flexible.sizeMax());
    }

    @Test
    public void primitivePoolsCheckOutReuseAndClear() {
        checkoutAndClear(SpatialPoolTest::primitive);
        // In the primitive pool, overflow grows the array: the fifth checkout on 4 slots raises
        // sizeMax to 7. After all five are freed and one is checked out again, clearInactive keeps
        // that active spatial and one free one to meet the minimum of 2.
        SpatialPool flexible = primitive(4, 2, CapacityPolicy.FlexibleLimit, PoolType.CONTROL, SpatialPoolTest::bullet);
        for (int i = 0; i < 5; i++) {
            flexible.checkout();
        }
        assertEquals(5, flexible.size());
        assertEquals("grows by half of min plus length", 7, flexible.sizeMax());
        flexible.setActiveFalse();
        flexible.checkout();
        flexible.clearInactive();
        assertEquals(2, flexible.size());
        assertEquals(1, flexible.numActive());
    }

    @Test
    public void userDataPoolsReturnSpatialsThroughTheirFlag() {
        for (PoolMaker maker : new PoolMaker[]{SpatialPoolTest::deque, SpatialPoolTest::primitive}) {
            // A checkout sets the user data flag to Boolean.TRUE. PoolTypeUserData.returnToPool
            // clears it, so the next checkout reuses the same rock. setEnabled throws
            // UnsupportedOperationException for this type.
            SpatialPool pool = maker.make(2, 1, CapacityPolicy.FixedLimitThrowException, PoolType.USER_DATA, () -> new Node("rock"));
            Spatial rock = pool.checkout();
            assertEquals(Boolean.TRUE, rock.getUserData("SpatialPool_isActive"));
            PoolTypeUserData.returnToPool(rock);
            assertEquals(0, pool.numActive());
            assertSame(rock, pool.checkout());
            assertEquals("SpatialPool, rock: active/size/max = 1 / 1 / 2", pool.toString());
            try {
                pool.setEnabled(true);
                fail();
            } catch (UnsupportedOperationException expected) {
            }
        }
    }

    @Test
    public void badCreatorsAndSizesAreRefused() {
        for (PoolMaker maker : new PoolMaker[]{SpatialPoolTest::deque, SpatialPoolTest::primitive}) {
            Node active = new Node("active");
            Bullet control = new Bullet();
            control.setActive(true);
            active.addControl(control);
            // Three creators are each refused with SpatialPoolError during construction: one
            // returns null, one returns a spatial without the control, and one returns a spatial
            // whose control is already active. The control is required even though the type passed
            // is null.
            for (Supplier<Spatial> creator : new Supplier[]{() -> null, () -> new Node("no control"), () -> active}) {
                try {
                    maker.make(2, 1, null, null, creator);
                    fail();
                } catch (SpatialPoolError expected) {
                }
            }
            // A negative minimum or a minimum above the size throws IllegalArgumentException, and
            // so does a deque of size 0.
            for (int[] sizes : new int[][]{{2, -1}, {2, 3}}) {
                try {
                    maker.make(sizes[0], sizes[1], null, null, SpatialPoolTest::bullet);
                    fail();
                } catch (IllegalArgumentException expected) {
                }
            }
        }
        try {
            deque(0, 0, null, null, SpatialPoolTest::bullet);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    enum Ammo implements SpatialPoolMapEnum {
        /**
         * BULLET's pool holds up to 2 with 1 built up front; SHELL's holds up to 3 with none.
         */
        BULLET(2, 1), SHELL(3, 0);

        private final int size;
        private final int min;

        Ammo(int size, int min) {
            this.size = size;
            this.min = min;
        }

        @Override
        public int getPoolSize() {
            return size;
        }

        @Override
        public int getPoolMinCapacity() {
            return min;
        }
    }

    static class AmmoPool extends SpatialPoolMap<Ammo> {
        AmmoPool(Backing backing) {
            super(CapacityPolicy.FixedLimitReturnNull, PoolType.USER_DATA, backing);
        }

        @Override
        protected Spatial createSpatial(Ammo element) {
            return new Node(element.name());
        }
    }

    @Test
    public void mapPoolsKeepAPoolPerConstant() {
        for (SpatialPoolMap.Backing backing : SpatialPoolMap.Backing.values()) {
            AmmoPool pool = new AmmoPool(backing);
            // Totals add up the sub-pools: size 1 from BULLET's minimum, and max 2 + 3 = 5. The
            // third BULLET checkout returns null because BULLET's own limit is 2, even though
            // SHELL still has room.
            assertEquals(1, pool.size());
            assertEquals(5, pool.sizeMax());
            assertEquals("SHELL", pool.checkout(Ammo.SHELL).getName());
            pool.checkout(Ammo.BULLET);
            pool.checkout(Ammo.BULLET);
            assertNull(pool.checkout(Ammo.BULLET));
            assertEquals(3, pool.numActive());
            assertEquals(2, pool.getPool(Ammo.BULLET).size());
            assertEquals("SpatialPoolMap, Ammo: active/size/max/pools = 3 / 3 / 5 / 2\n"
                    + "SpatialPool, BULLET: active/size/max = 2 / 2 / 2\n"
                    + "SpatialPool, SHELL: active/size/max = 1 / 1 / 3", pool.getDetailedPoolInformation());

            // The new policy reaches the sub-pools, so the same overflow now throws. checkout
            // without a constant is unsupported. Freeing, trimming, clear and deepClear each leave
            // only BULLET's one prebuilt spatial.
            pool.setCapacityPolicy(CapacityPolicy.FixedLimitThrowException);
            try {
                pool.checkout(Ammo.BULLET);
                fail();
            } catch (FixedLimitException expected) {
            }
            try {
                pool.checkout();
                fail();
            } catch (UnsupportedOperationException expected) {
            }
            pool.setActiveFalse();
            assertEquals(0, pool.numActive());
            pool.clearInactive();
            assertEquals(1, pool.size());
            pool.checkout(Ammo.SHELL);
            pool.clear();
            assertEquals(1, pool.size());
            pool.deepClear();
            assertEquals(1, pool.size());
        }
    }
}

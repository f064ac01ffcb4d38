/*
 * Keeps a reusable set of spatials that a subclass builds in createSpatial(), stored at the front
 * of an array whose length is the current maximum size. checkout() hands out the lowest-indexed
 * created spatial that the pool type reports as inactive and marks it active. Only when every
 * spatial is in use does it create another, first growing the array or refusing as the capacity
 * policy says. The clear methods deactivate spatials and drop some or all of them, but each leaves
 * at least minCapacity created. Active and enabled state live on the spatials themselves and are
 * read and written through the pool type.
 */
package sneaky.jme.pool;

import com.jme3.scene.Spatial;

import java.util.Arrays;

import sneaky.jme.pool.exception.FixedLimitException;
import sneaky.jme.pool.exception.SpatialPoolError;
import sneaky.log.UtLog;

/**
 * Pool of spatials made by createSpatial(). Slots [0, sizeCreated) hold created spatials, and the
 * pool type's active flag marks which of them are checked out.
 */
public abstract class SpatialPoolPrimitive implements SpatialPool {

    //pool array sized to the largest size it could grow to (pool.length == sizeMax)
    //so we can iterate through sizeCreated which is <= pool.length
    private Spatial[] pool;
    private int sizeCreated; //number of spatials created so far, <= sizeMax
    /**
     * Number of spatials created up front and re-created by deepClear(). clear() and
     * clearInactive() never take the created count below it.
     */
    private final int minCapacity;
    private CapacityPolicy capacityPolicy;
    /**
     * Reads and sets active and enabled state on each spatial and validates new ones. It is never
     * null after construction.
     */
    private final PoolType poolType;

    /**
     * Rejecting a negative minCapacity, or one above poolSize, guarantees that the initial fill
     * below fits in the array. The pool type must be assigned before the fill loop because
     * addSpatialToPool() validates each new spatial with it.
     */
    public SpatialPoolPrimitive(int poolSize, int minCapacity, CapacityPolicy capacityPolicy, PoolType poolType) {
        if (minCapacity < 0) {
            throw new IllegalArgumentException("minCapacity must be >= 0");
        }
        if (minCapacity > poolSize) {
            throw new IllegalArgumentException("minCapacity must <= poolSize");
        }
        this.minCapacity = minCapacity;
        setCapacityPolicy(capacityPolicy);
        this.poolType = poolType == null ? PoolTypeControl.INSTANCE : poolType;

        this.sizeCreated = 0;
        this.pool = new Spatial[poolSize];
        for (int i = 0; i < minCapacity; i++) {
            addSpatialToPool();
        }
    }

    /**
     * Creates a new spatial and adds it to the pool.
     */
    private Spatial addSpatialToPool() {
        Spatial s = createSpatial();
        if (s == null) {
            throw new SpatialPoolError("Looks like the creator returned null. the Spatial Creator callable is supposed to return the spatial it created. ");
        }
        // Runs before the spatial is stored or counted.
        poolType.validateSpatial(s);
        // Callers must ensure sizeCreated < pool.length. The new spatial takes slot sizeCreated,
        // and the count is raised only afterwards, so the old count is the index used.
        this.pool[this.sizeCreated] = s;
        this.sizeCreated++;//increment _AFTER_
        return s;
    }

    /**
     * First-fit: scans created slots from index 0 and reuses the lowest inactive one, so freed
     * spatials are handed out again before any new one is made.
     */
    @Override
    public final Spatial checkout() {
        Spatial s;
        for (int i = 0; i < sizeCreated; i++) {
            s = pool[i];
            if (!poolType.isActive(s)) {
                poolType.setActive(s, true);
                return s;
            }
        }
        // Reached only when every created spatial is active and the array is full. FlexibleLimit
        // adds max(1, (minCapacity + length) / 2) slots. With minCapacity 4 and length 10 the
        // array becomes 10 + 7 = 17; an empty array with minCapacity 0 becomes 0 + 1 = 1.
        if (sizeCreated >= pool.length) {
            switch (capacityPolicy) {
                case FlexibleLimit:
                    UtLog.fine.log(getPoolDescription() + " resizing array, old: " + pool.length);
                    pool = Arrays.copyOf(pool, pool.length + Math.max(1, (minCapacity + pool.length) / 2));
                    UtLog.fine.log(getPoolDescription() + " resizing array, new: " + pool.length);
                    break;
                case FixedLimitReturnNull:
                    return null; //return, don't create or set valid
                case FixedLimitThrowException:
                    throw new FixedLimitException("attempted to checkout() spatial from pool but the pool is at capacity.\n" + toString());
                default:
                    throw new AssertionError(capacityPolicy.name());
            }
        }
        // Only FlexibleLimit gets past the switch, and it always adds at least one slot, so at
        // this point there is room.
        if (sizeCreated >= pool.length) {
            throw new AssertionError(String.format("Expected numCreatedSpatials < pool.length by this point... %s < %s", sizeCreated, pool.length));
        }
        //at this point, the pool has room for a new spatial
        s = addSpatialToPool();
        // A new spatial is marked active before it is returned, just like a reused one.
        poolType.setActive(s, true);
        return s;
    }

    @Override
    public final void setCapacityPolicy(CapacityPolicy capacityPolicy) {
        // The policy can change at any time and only affects later checkouts. A null policy means
        // throwing when full.
        this.capacityPolicy = capacityPolicy == null ? CapacityPolicy.FixedLimitThrowException : capacityPolicy;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Applies to every created spatial, active or not; slots past sizeCreated are untouched.
        for (int i = 0; i < sizeCreated; i++) {
            poolType.setEnabled(pool[i], enabled);
        }
    }

    @Override
    public final int sizeMax() {
        // Can be raised by FlexibleLimit growth and is never lowered by any clear.
        return pool.length;
    }

    @Override
    public final int size() {
        return sizeCreated;
    }

    @Override
    public final int numActive() {
        // One pass over the created spatials, asking the pool type about each.
        int c = 0;
        for (int i = 0; i < sizeCreated; i++) {
            if (poolType.isActive(pool[i])) c++;
        }
        return c;
    }

    /**
     * Deactivates and drops every created spatial, then builds minCapacity fresh ones through
     * createSpatial(). The array length stays as it was.
     */
    @Override
    public final void deepClear() {
        int i;
        for (i = 0; i < sizeCreated; i++) {
            if (poolType.isActive(pool[i])) {
                poolType.setActive(pool[i], false);
            }
            pool[i] = null;
        }
        this.sizeCreated = 0;
        for (i = 0; i < this.minCapacity; i++) {
            addSpatialToPool();
        }
    }

    /**
     * Deactivates all created spatials but keeps the first minCapacity of them for reuse and nulls
     * the rest. No method leaves sizeCreated below minCapacity, so setting the count to
     * minCapacity never exposes an empty slot.
     */
    @Override
    public final void clear() {
        for (int i = 0; i < sizeCreated; i++) {
            if (poolType.isActive(pool[i])) {
                poolType.setActive(pool[i], false);
            }
            if (i >= this.minCapacity) {
                pool[i] = null;
            }
        }
        this.sizeCreated = this.minCapacity;
    }

    @Override
    public final void setActiveFalse() {
        // Frees every created spatial for checkout() without discarding any.
        for (int i = 0; i < sizeCreated; i++) {
            if (poolType.isActive(pool[i])) {
                poolType.setActive(pool[i], false);
            }
        }
    }

    @Override
    public final void clearInactive() {
        //removes inactive spatials by shifting the rest down, keeping at least minCapacity
        int i = 0;
        int j;
        // Removing a spatial shifts all later ones down and does not advance i, so the spatial
        // moved into slot i is checked next. The loop stops once only minCapacity remain. Example
        // with minCapacity 2 and slots active, inactive, inactive, active, inactive: slot 1 is
        // removed twice, leaving active, active, inactive. Then slot 2 is removed and the size
        // stops at 2.
        while (i < sizeCreated && this.minCapacity < sizeCreated) {
            if (!poolType.isActive(pool[i])) {
                for (j = i; j < sizeCreated; j++) {
                    if (j + 1 < sizeCreated) {
                        pool[j] = pool[j + 1];
                    } else {
                        pool[j] = null;
                    }
                }
                sizeCreated--;
            } else {
                i++;
            }
        }
    }

    /**
     * Called by the constructor, checkout() and deepClear() for each new spatial. A null return
     * makes addSpatialToPool() throw SpatialPoolError.
     */
    protected abstract Spatial createSpatial();
    
    private String getPoolDescription() {
        Spatial s;
        // Describes the pool by the spatial in slot 0, or "unknown" when none has been created.
        return (sizeCreated == 0 || (s = pool[0]) == null) ? "SpatialPool, unknown" : "SpatialPool, "+poolType.getDescription(s);
    }

    @Override
    public String toString() {
        // Also forms the FixedLimitException message, so it reports the counts at the moment the
        // pool ran out.
        return getPoolDescription() + ": active/size/max = " + numActive() + " / " + size() + " / " + sizeMax();
    }

}

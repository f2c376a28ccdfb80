/*
 * Object pool wrapper: acquire reuses a pooled instance or builds one with the factory, and
 * release runs the resetter before handing the object back. For Poolable objects it sets the
 * StateVerifier's released flag on each transition, so throwIfReleased catches use after release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

public final class FactoryPool implements Pools.Pool {

  public final ObjectFactory factory;
  public final Pools.Pool pool;
  public final Resetter resetter;

  public FactoryPool(Pools.SynchronizedPool pool, ObjectFactory factory, Resetter resetter) {
    this.pool = pool;
    this.factory = factory;
    this.resetter = resetter;
  }

  @Override
  public final Object acquire() {
    Object t = this.pool.acquire();
    if (t == null) {
      t = this.factory.create();
      if (Log.isLoggable("FactoryPools", 2)) {
        StringBuilder sb = new StringBuilder("Created new ");
        sb.append(t.getClass());
        Log.v("FactoryPools", sb.toString());
      }
    }
    if (t instanceof Poolable) {
      ((Poolable) t).getStateVerifier().released = false;
    }
    return t;
  }

  @Override
  public final boolean release(Object t) {
    if (t instanceof Poolable) {
      ((Poolable) t).getStateVerifier().released = true;
    }
    this.resetter.reset(t);
    // Returns false when the inner pool is full, in which case the object is not kept.
    return this.pool.release(t);
  }
}

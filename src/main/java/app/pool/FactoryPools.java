package app.pool;

import androidx.core.util.Pools;

public abstract class FactoryPools {

  // Resets nothing: the pooled objects are reused as they are
  public static final Resetter sharedPool = obj -> { };

  public static FactoryPool create(int maxPoolSize, ObjectFactory objectFactory) {
    Pools.SynchronizedPool synchronizedPool = new Pools.SynchronizedPool<>(maxPoolSize);
    Resetter resetter = sharedPool;
    return new FactoryPool(synchronizedPool, objectFactory, resetter);
  }
}

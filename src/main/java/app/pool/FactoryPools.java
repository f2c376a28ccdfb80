package app.pool;

import androidx.core.util.Pools;

import support.DefaultResetter;

public abstract class FactoryPools {

  public static final DefaultResetter sharedPool = new DefaultResetter(16);

  public static FactoryPool create(int maxPoolSize, ObjectFactory objectFactory) {
    Pools.SynchronizedPool synchronizedPool = new Pools.SynchronizedPool<>(maxPoolSize);
    Resetter resetter = sharedPool;
    return new FactoryPool(synchronizedPool, objectFactory, resetter);
  }
}

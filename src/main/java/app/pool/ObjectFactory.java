/*
 * Creates a fresh instance when a pool has none to reuse.
 */
package app.pool;

public interface ObjectFactory {

  Object create();
}

/*
 * Restores a released object before it goes back to its pool.
 */
package app.pool;

public interface Resetter {

  void reset(Object obj);
}

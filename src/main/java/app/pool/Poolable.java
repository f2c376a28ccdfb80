/*
 * Implemented by pooled objects exposing a StateVerifier for release tracking.
 */
package app.pool;

public interface Poolable {

  StateVerifier getStateVerifier();
}

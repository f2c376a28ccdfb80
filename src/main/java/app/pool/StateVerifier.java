/*
 * Volatile flag marking a pooled object released; throwIfReleased rejects later use.
 */
package app.pool;

public final class StateVerifier {

  public volatile boolean released;

  public final void throwIfReleased() {
    if (this.released) {
      throw new IllegalStateException("Already released");
    }
  }
}

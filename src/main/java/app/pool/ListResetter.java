/*
 * Empties a pooled List so its next user starts with no elements.
 */
package app.pool;

import java.util.List;

public final class ListResetter implements Resetter {

  @Override
  public final void reset(Object obj) {
    ((List) obj).clear();
  }
}

/*
 * Supplies a new empty ArrayList whenever the pool needs an instance.
 */
package app.pool;

import java.util.ArrayList;

public final class ListFactory implements ObjectFactory {

  @Override
  public final Object create() {
    return new ArrayList();
  }
}

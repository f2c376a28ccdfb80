/*
 * Joins PropertyBase with Function1 and declares no members of its own.
 */
package reflect;

import app.function.Function1;

public interface Property extends PropertyBase, Function1 {
}

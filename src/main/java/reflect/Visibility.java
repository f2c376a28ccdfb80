/*
 * Lists the four visibility levels that Callable.getVisibility returns.
 */
package reflect;

public enum Visibility {
   PUBLIC,
   PROTECTED,
   INTERNAL,
   PRIVATE,

}

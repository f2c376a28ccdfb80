/*
 * Extends Callable and declares no further members of its own.
 */
package reflect;

public interface PropertyBase extends Callable {
}

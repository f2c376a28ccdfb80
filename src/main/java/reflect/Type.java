/*
 * Extends Annotated and declares no further members of its own.
 */
package reflect;

public interface Type extends Annotated {
}

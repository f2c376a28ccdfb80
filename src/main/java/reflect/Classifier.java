/*
 * Combines Container and Annotated and declares no members of its own.
 */
package reflect;

public interface Classifier extends Container, Annotated {
}

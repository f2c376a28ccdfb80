/*
 * Marker for every function type (the Kotlin Function interface); the a4 function types extend it.
 */
package q3;

public interface Function
{
}

/*
 * Declares no methods; only adds the q3.Function supertype under this name.
 */
package a4;

public interface d_2 extends q3.Function
{
}

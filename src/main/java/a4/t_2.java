/*
 * Declares no methods; only adds the q3.Function supertype under this name.
 */
package a4;

public interface t_2 extends q3.Function
{
}

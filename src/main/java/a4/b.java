/*
 * Declares no methods; only adds the q3.Function supertype under this name.
 */
package a4;

public interface b extends q3.Function
{
}

/*
 * Function type taking one argument and returning an Object, also a q3.Function.
 */
package a4;

public interface Function1 extends q3.Function
{
   Object invoke(Object t);
}

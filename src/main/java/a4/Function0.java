/*
 * Function type taking no arguments and returning an Object, also a q3.Function.
 */
package a4;

public interface Function0 extends q3.Function
{
   Object invoke();
}

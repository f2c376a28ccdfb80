/*
 * Function type taking no arguments and returning an Object, also a q3.Function.
 */
package a4;

public interface a_2 extends q3.Function
{
   Object invoke();
}

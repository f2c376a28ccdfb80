/*
 * Function type taking two arguments and returning an Object, also a q3.Function.
 */
package a4;

public interface Function2 extends q3.Function
{
   Object invoke(Object t1, Object t2);
}

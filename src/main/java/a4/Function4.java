/*
 * Function type taking four arguments and returning an Object, also a q3.Function.
 */
package a4;

public interface Function4 extends q3.Function
{
   Object invoke(Object t1, Object t2, Object t3, Object t4);
}

/*
 * Function type taking one argument and returning an Object, also a q3.a_2.
 */
package a4;

public interface l_2 extends q3.a_2
{
   Object invoke(Object t);
}

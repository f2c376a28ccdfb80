/*
 * Adds queries for the operator, infix, inline, external and suspend modifiers to Callable and
 * FunctionBase.
 */
package reflect;

import core.FunctionBase;

public interface Function extends Callable, FunctionBase {

   boolean isOperator();


   boolean isInfix();


   boolean isInline();


   boolean isExternal();


   boolean isSuspend();
}

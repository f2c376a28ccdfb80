/*
 * Describes something that can be called: its return type, type parameters, parameters, visibility
 * and modifiers, plus calling it positionally or through an argument map.
 */
package reflect;

import java.util.List;
import java.util.Map;

public interface Callable extends Annotated {

   Type getReturnType();


   List getTypeParameters();


   List getParameters();


   Visibility getVisibility();


   Object callBy(Map args);


   Object call(Object... args);


   boolean isFinal();


   boolean isOpen();


   boolean isAbstract();
}

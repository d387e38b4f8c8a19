/*
 * Finds, in an object's class hierarchy, the generic supertype whose raw class is the given one,
 * and returns one of its actual type arguments. At each class, the search checks that class's own
 * generic superclass and interfaces first. It then recurses into the superclass and each
 * interface, skipping any branch that is not assignable to the target.
 */
package chk.goo.lib.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypes {

    /**
     * For class Foo extends Base<String>, a Foo instance, Base.class and 0 give String.class; an
     * argument that is still a type variable at that level comes back as a TypeVariable, and a bad
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static Type getTypeArgument(Object obj, Class parameterizedType, int index) {
        ParameterizedType found = findParameterizedType(obj.getClass(), parameterizedType);
        if (found == null) {
            throw new IllegalArgumentException("can not found parameterized type for object[" + obj + "], that matches " + parameterizedType);
        }
        return found.getActualTypeArguments()[index];
    }

    private static ParameterizedType findParameterizedType(Class clazz, Class parameterizedType) {
        // A null class ends the recursion, which happens past Object and above an interface.
        if (clazz != null && parameterizedType.isAssignableFrom(clazz)) {
            Type superClass = clazz.getGenericSuperclass();
            if (superClass instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) superClass;
                if (p.getRawType() == parameterizedType) {
                    return p;
                }
            }
            for (Type type : clazz.getGenericInterfaces()) {
                if (type instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) type;
                    if (p.getRawType() == parameterizedType) {
                        return p;
                    }
                }
            }
            ParameterizedType p = findParameterizedType(clazz.getSuperclass(), parameterizedType);
            if (p != null) {
                return p;
            }
            for (Class iface : clazz.getInterfaces()) {
                p = findParameterizedType(iface, parameterizedType);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

}

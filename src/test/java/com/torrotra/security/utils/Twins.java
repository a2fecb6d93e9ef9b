/*
 * Invokes a method by name through reflection, as a static method when the target is a Class and
 * as an instance method when it is an object. It takes the first declared method up the superclass
 * chain whose name, arity and argument types fit, and rethrows whatever that method itself throws.
 */
package com.torrotra.security.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a method by name on one of two twin classes (002 and 004), so one test runs through both.
 */
public final class Twins {

    private Twins() {
    }

    /**
     * @param target a Class for a static method, or the object for an instance method
     */
    public static Object call(Object target, String name, Object... args) throws Throwable {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // getDeclaredMethods has no set order, so when two overloads both fit, which one
                // runs is undefined.
                if (m.getName().equals(name) && m.getParameterCount() == args.length && accepts(m, args)) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapped so that assertThrows sees the method's own exception type.
                        throw e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Args arrive boxed, so a primitive parameter is compared as its wrapper: 5 fits int
            // but not long, because Long.isInstance(5) is false. A null fits any type.
            Class<?> t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> p) {
        return p == int.class ? Integer.class : p == long.class ? Long.class : p == boolean.class ? Boolean.class
                : p == byte.class ? Byte.class : p == short.class ? Short.class : p == char.class ? Character.class
                : p == float.class ? Float.class : Double.class;
    }
}

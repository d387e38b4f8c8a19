/*
 * Turns an object into its subscriptions by reflection. Annotated methods declared directly on the
 * object's class are grouped by the type of their single parameter, or under String for
 * zero-argument methods. Each method is then paired with the object in a new Subscription. The
 * per-class method map is cached, so the scan and its validation run once per class, while
 * Subscription objects are built fresh on every call.
 */
package chk.goo.lib.bus;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class SubscriberFinder {

    /**
     * Keyed by subscriber class and written only after a scan succeeds, so a class that fails
     * validation is rescanned and throws again on every call.
     */
    private static final ConcurrentMap<Class, Map<Class, Set<Method>>> subscriberMethodCache = new ConcurrentHashMap<>();

    private static Map<Class, Set<Method>> findSubscriberMethods(Class cls) {
        Map<Class, Set<Method>> subscriberMethods = new HashMap<>();
        // getDeclaredMethods omits inherited methods, so annotated methods of a superclass are not
        // found for a subclass instance.
        for (Method method : cls.getDeclaredMethods()) {
            // Bridge methods are skipped so that a generic override is not registered under both
            // its erased and its concrete parameter type.
            if (method.isBridge() || !method.isAnnotationPresent(Subscribe.class)) {
                continue;
            }

            Class pcls;
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 0) {
                List<String> categories = getCategories(method);
                if (categories.isEmpty()) {
                    throw new IllegalArgumentException("Method " + method
                            + " has @Subscribe annotation, but no argument and no category. If Method has no argument, it must have at least one category.");
                }
                pcls = String.class;
            } else if (parameterTypes.length == 1) {
                pcls = parameterTypes[0];
            } else {
                throw new IllegalArgumentException("Method " + method
                        + " has @Subscribe annotation but requires " + parameterTypes.length
                        + " arguments. Methods must require zero or one argument.");
            }

            // Lets reflection invoke subscriber methods that are private or package-private.
            method.setAccessible(true);

            Set<Method> methods = subscriberMethods.get(pcls);
            if (methods == null) {
                methods = new HashSet<>();
                subscriberMethods.put(pcls, methods);
            }

            methods.add(method);
        }

        if (subscriberMethods.isEmpty()) {
            throw new IllegalArgumentException("Cannot find any method marked with @Subscribe annotation in " + cls);
        }

        subscriberMethodCache.put(cls, subscriberMethods);
        return subscriberMethods;
    }

    public static Map<Class, Set<Subscription>> findSubscribers(Object subscriber) {
        Class<?> subscriberClass = subscriber.getClass();
        Map<Class, Set<Subscription>> subscribers = new HashMap<>();

        Map<Class, Set<Method>> methods = subscriberMethodCache.get(subscriberClass);
        if (methods == null) {
            // Two threads may scan the same class at once; the later put replaces the map with an
            // equal one.
            methods = findSubscriberMethods(subscriberClass);
        }

        if (!methods.isEmpty()) {
            for (Map.Entry<Class, Set<Method>> ms : methods.entrySet()) {
                Set<Subscription> subscriptions = new HashSet<>();
                for (Method method : ms.getValue()) {
                    subscriptions.add(new Subscription(subscriber, method));
                }

                subscribers.put(ms.getKey(), subscriptions);
            }
        }

        return subscribers;
    }

    public static ThreadMode getThreadMode(final Method method) {
        if (method == null) {
            throw new IllegalArgumentException("The method is null.");
        }

        if (!method.isAnnotationPresent(Subscribe.class)) {
            throw new IllegalArgumentException("The method is not present Subscribe annotation.");
        }

        return method.getAnnotation(Subscribe.class).threadMode();
    }

    public static List<String> getCategories(final Method method) {
        if (method == null) {
            throw new IllegalArgumentException("The method is null.");
        }

        if (!method.isAnnotationPresent(Subscribe.class)) {
            throw new IllegalArgumentException("The method is not present Subscribe annotation.");
        }

        return Arrays.asList(method.getAnnotation(Subscribe.class).categories());
    }
}

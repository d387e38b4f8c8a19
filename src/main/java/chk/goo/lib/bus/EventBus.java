/*
 * Dispatches posted objects to annotated methods of registered objects, choosing targets by the
 * posted object's runtime type and by category strings. register and unregister ask
 * SubscriberFinder for an object's subscriptions grouped by parameter type, then merge them into
 * or drop them from the shared subscribers map. post walks every superclass and interface of the
 * event's class, looks each one up in that map and hands matching active subscriptions to invoke.
 * invoke runs the call inline or queues it on the main looper or on the bus's own background
 * thread. Sets are copy-on-write, so iterating them in post does not fail when another thread
 * changes them.
 */
package chk.goo.lib.bus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventBus {
    /**
     * Maps an event parameter type to every subscription that accepts it; zero-argument subscriber
     * methods are filed under String.
     */
    private final ConcurrentMap<Class, Set<Subscription>> subscribers = new ConcurrentHashMap<>();
    private final ConcurrentMap<Class, Set<Class>> subscriberTypes = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread backgroundThread = new HandlerThread("obus_back_thread");
    private final Handler backgroundHandler;

    private static volatile EventBus instance;

    public EventBus() {
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public void register(Object obj) {
        if (obj == null) {
            return;
        }

        Map<Class, Set<Subscription>> localSubscribers = SubscriberFinder.findSubscribers(obj);
        for (Class cls : localSubscribers.keySet()) {
            Set<Subscription> subModes = subscribers.get(cls);
            // putIfAbsent settles a race with another registering thread: if that thread stored a
            // set first, this code adds to that set instead.
            if (subModes == null) {
                subModes = new CopyOnWriteArraySet<>();
                Set<Subscription> oldModes = subscribers.putIfAbsent(cls, subModes);
                if (oldModes != null) {
                    subModes = oldModes;
                }
            }

            if (!subModes.addAll(localSubscribers.get(cls))) {
                return;
            }
        }
    }

    public void unregister(Object obj) {
        if (obj == null) {
            return;
        }

        Map<Class, Set<Subscription>> localSubscribers = SubscriberFinder.findSubscribers(obj);
        for (Map.Entry<Class, Set<Subscription>> subMode : localSubscribers.entrySet()) {
            Set<Subscription> subModes = subscribers.get(subMode.getKey());
            Set<Subscription> val = subMode.getValue();
            // Acts only when every subscription found for this type is already stored; this
            // depends on the freshly built Subscription objects being equal to the stored ones.
            if (subModes != null && subModes.containsAll(val)) {
                for (Subscription sub : subModes) {
                    if (val.contains(sub)) {
                        sub.cancel();
                    }
                }

                subModes.removeAll(val);
            } else {
                return;
            }
        }
    }

    public void post(Object obj) {
        postWithCategories(obj, (String[]) null);
    }

    public void postWithCategories(Object obj, String... categories) {
        if (obj == null) {
            return;
        }

        Set<Class> superTypes = getSuperTypes(obj.getClass());
        // A null varargs array becomes an empty list, and the list is copied because Arrays.asList
        // is fixed-size. Example: post("refresh") gives categories ["refresh"], so zero-argument
        // methods filed under String are matched by category.
        List<String> cs = new ArrayList<>(Arrays.asList(categories == null ? new String[0] : categories));
        if (obj instanceof String) {
            cs.add((String) obj);
        }
        // Inactive subscriptions are gathered per type and removed after that type's loop. The
        // type's entry is dropped once its set is empty, and the set is cleared for the next type.
        Set<Subscription> useless = new HashSet<>();
        // Example: posting an ArrayList visits the entries for ArrayList, AbstractList, List,
        // Collection, Object and its other supertypes, so a List subscriber receives it too.
        for (Class cls : superTypes) {
            Set<Subscription> subs = subscribers.get(cls);
            if (subs == null || subs.isEmpty()) {
                continue;
            }

            for (Subscription sub : subs) {
                if (!sub.isActive()) {
                    useless.add(sub);
                } else if (sub.matchesCategories(cs)) {
                    invoke(obj, sub);
                }
            }

            if (useless.size() > 0) {
                subs.removeAll(useless);
                if (subs.isEmpty()) {
                    subscribers.remove(cls);
                }

                useless.clear();
            }
        }
    }

    private void invoke(final Object obj, final Subscription subscription) {
        Handler handler = null;
        // MAIN queues on the main looper only when called off the main thread, and otherwise runs
        // inline. BACKGROUND queues on the bus thread only when called on the main thread, so a
        // post from any other thread runs on that thread. POSTING always runs inline.
        switch (subscription.threadMode()) {
            case POSTING:
                handler = null;
                break;
            case MAIN:
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler = mainHandler;
                }
                break;
            case BACKGROUND:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    handler = backgroundHandler;
                }
                break;
        }

        if (handler == null) {
            subscription.invoke(obj);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subscription.invoke(obj);
                }
            });
        }
    }

    private Set<Class> getSuperTypes(Class cls) {
        Set<Class> superTypes = subscriberTypes.get(cls);
        if (superTypes == null) {
            superTypes = findSuperTypes(cls);
            Set<Class> oldTypes = subscriberTypes.putIfAbsent(cls, superTypes);
            if (oldTypes != null) {
                superTypes = oldTypes;
            }
        }

        return superTypes;
    }

    private Set<Class> findSuperTypes(Class cls) {
        Set<Class> superTypes = new HashSet<>();
        collectSuperTypes(superTypes, cls);
        return superTypes;
    }

    private void collectSuperTypes(Set<Class> result, Class cls) {
        if (cls == null) {
            return;
        }

        result.add(cls);
        collectSuperTypes(result, cls.getSuperclass());
        Class[] interfaces = cls.getInterfaces();
        if (interfaces == null || interfaces.length <= 0) {
            return;
        }

        for (Class interfaceClass : interfaces) {
            collectSuperTypes(result, interfaceClass);
        }
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }
}

/*
 * Binds one subscriber instance to one reflected method, and reads the method's thread mode and
 * categories once at construction. A post is first filtered with matchesCategories and then
 * delivered through invoke, on the thread that threadMode calls for. cancel clears a flag that
 * invoke checks before anything else. So a delivery queued on another thread before the cancel
 * runs does nothing.
 */
package chk.goo.lib.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * One @Subscribe method bound to one subscriber instance. Two subscriptions are equal when they
 * bind the same subscriber and method, so unregister can match freshly built copies.
 */
final class Subscription {
    private final Object subscriber;
    private final Method method;
    private final ThreadMode threadMode;
    private final List<String> categories;
    /**
     * volatile so that a cancel() on one thread is seen by an invoke() running on another; nothing
     * shown ever sets it back to true.
     */
    private volatile boolean active = true;

    Subscription(Object subscriber, Method method) {
        this.subscriber = subscriber;
        this.method = method;
        threadMode = SubscriberFinder.getThreadMode(method);
        categories = SubscriberFinder.getCategories(method);
    }

    public ThreadMode threadMode() {
        return threadMode;
    }

    /**
     * Without categories every post matches; otherwise the post must carry one of them.
     */
    public boolean matchesCategories(List<String> postCategories) {
        if (categories.isEmpty()) {
            return true;
        }
        // A subscription with {"pets"} and a post carrying ["toys", "pets"] misses on "toys" and
        // matches on "pets"; an empty post list matches nothing here.
        for (String category : postCategories) {
            if (categories.contains(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A delivery queued before cancel() is dropped. A no-argument method is called without the
     * event.
     */
    public void invoke(Object event) {
        if (!active) {
            return;
        }
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(subscriber);
            } else {
                method.invoke(subscriber, event);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The subscriber's own exception is unwrapped from the reflective wrapper and rethrown
            // unchecked to whoever called invoke.
            throw new RuntimeException(e.getCause());
        }
    }

    public boolean isActive() {
        return active;
    }

    public void cancel() {
        active = false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Subscription)) {
            return false;
        }
        Subscription other = (Subscription) o;
        // The subscriber is compared by identity, not equals(), in step with identityHashCode in
        // hashCode, so equal subscriptions always hash alike.
        return subscriber == other.subscriber && method.equals(other.method);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(subscriber) * 31 + method.hashCode();
    }
}

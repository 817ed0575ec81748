// Stand-in for the event-bus library's EventBus: register objects whose methods carry @Subscriber,
// post an event under a tag, and every matching subscriber is called on the posting thread.
package org.simple.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    /** One subscriber method on one registered object. */
    private static final class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final Class<?> paramType;

        Subscription(Object target, Method method, String tag, Class<?> paramType) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.paramType = paramType;
        }
    }

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers every @Subscriber method of the object (and its superclasses); a repeat call does nothing. */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> found = new ArrayList<Subscription>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber annotation = m.getAnnotation(Subscriber.class);
                if (annotation == null || m.getParameterTypes().length != 1 || m.isBridge()) {
                    continue;
                }
                m.setAccessible(true);
                found.add(new Subscription(subscriber, m, annotation.tag(), box(m.getParameterTypes()[0])));
            }
        }
        synchronized (subscriptions) {
            if (indexOf(subscriber) >= 0) {
                return;
            }
            subscriptions.addAll(found);
        }
    }

    /** Stops all deliveries to the object. */
    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).target == subscriber) {
                    subscriptions.remove(i);
                }
            }
        }
    }

    /** Calls each subscriber registered for the tag whose parameter type accepts the event. */
    public void post(Object event, String tag) {
        List<Subscription> snapshot;
        synchronized (subscriptions) {
            snapshot = new ArrayList<Subscription>(subscriptions);
        }
        for (Subscription s : snapshot) {
            if (!(tag == null ? s.tag == null : tag.equals(s.tag))) {
                continue;
            }
            if (event == null ? s.method.getParameterTypes()[0].isPrimitive() : !s.paramType.isInstance(event)) {
                continue;
            }
            try {
                s.method.invoke(s.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private int indexOf(Object subscriber) {
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).target == subscriber) {
                return i;
            }
        }
        return -1;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}

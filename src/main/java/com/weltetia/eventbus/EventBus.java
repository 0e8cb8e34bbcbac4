/*
 * Keeps a registry from each subscriber object to its @Subscribe methods and delivers every posted
 * event on pool threads. register scans the subscriber's public methods once and stores them. post
 * matches the event against each stored method's single parameter type while holding the registry
 * lock. It then submits one task per match after the lock is released, so subscriber code never
 * runs under the lock and deliveries may run in parallel on different threads. getDefault lazily
 * creates the shared instance.
 */
package com.weltetia.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers posted events to the @Subscribe methods of registered objects whose argument type
 * accepts the event.
 */
public class EventBus {
    /**
     * volatile makes the double-checked locking in getDefault publish a fully built instance to
     * every thread that reads it.
     */
    private static volatile EventBus defaultInstance;

    /**
     * Keyed by the subscriber object through its equals and hashCode. Insertion order fixes the
     * order in which deliveries are submitted, though they then run concurrently. All access
     * synchronizes on this map.
     */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        // getMethods returns only public methods, inherited ones included, so a non-public
        // @Subscribe method is never found.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        if (methods.isEmpty()) {
            throw new IllegalArgumentException(subscriber.getClass() + " has no @Subscribe methods");
        }
        synchronized (subscribers) {
            if (subscribers.containsKey(subscriber)) {
                throw new IllegalStateException(subscriber.getClass() + " is already registered");
            }
            subscribers.put(subscriber, methods);
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (subscribers) {
            return subscribers.containsKey(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void post(final Object event) {
        List<Object[]> targets = new ArrayList<Object[]>();
        synchronized (subscribers) {
            for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
                for (Method method : entry.getValue()) {
                    // isInstance also accepts subtypes, so a method taking Object receives every
                    // event, while a null event matches no method at all.
                    if (method.getParameterTypes()[0].isInstance(event)) {
                        targets.add(new Object[]{entry.getKey(), method});
                    }
                }
            }
        }
        for (final Object[] target : targets) {
            asyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    invoke(target[0], (Method) target[1], event);
                }
            });
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            // The subscriber's own exception arrives wrapped, is logged with its cause and is not
            // rethrown, so other deliveries of the same event still run.
            android.util.Log.e("EventBus", "subscriber " + method + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            android.util.Log.e("EventBus", "cannot call " + method, e);
        }
    }
}

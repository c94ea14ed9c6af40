// Stand-in for Forge 47's event bus implementation: dispatches events to listeners by type and priority.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, long order) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Event classes that an untyped lambda listener turned out not to accept. */
    private final Map<Listener, List<Class<?>>> refused = new ConcurrentHashMap<>();
    private long order;

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            // Scans declared methods, private ones included, whereas Forge's register scans only
            // public methods.
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Listener " + method + " must take one event");
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(target, method.getParameterTypes()[0], subscribe.priority(), subscribe.receiveCanceled(), event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                        if (e.getCause() instanceof Error error) throw error;
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void add(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<? extends Event> call) {
        listeners.add(new Listener(owner, type, priority, receiveCanceled, (Consumer<Event>) call, order++));
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, consumer); }

    /**
     * Forge resolves a lambda's event type when the lambda is added and rejects the lambda if it
     * cannot. Here every posted event is offered, and refusals are remembered per event class.
     */
    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // The event type of a lambda is not visible by reflection: it is learnt from the casts the lambda makes.
        add(consumer, null, priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        add(consumer, type, priority, receiveCanceled, consumer);
    }

    @Override
    public void unregister(Object target) { listeners.removeIf(listener -> listener.owner() == target); }

    @Override
    public boolean post(Event event) {
        List<Listener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        for (Listener listener : ordered) {
            if (listener.type() != null && !listener.type().isInstance(event)) continue;
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            if (listener.type() == null) {
                List<Class<?>> no = refused.get(listener);
                if (no != null && no.contains(event.getClass())) continue;
                try {
                    listener.call().accept(event);
                } catch (ClassCastException e) {
                    StackTraceElement[] trace = e.getStackTrace();
                    // A cast refused at the lambda's entry means the listener is for another event type.
                    if (trace.length > 0 && (trace[0].getClassName().equals(EventBus.class.getName()) || trace[0].getClassName().contains("$$Lambda"))) {
                        refused.computeIfAbsent(listener, k -> new CopyOnWriteArrayList<>()).add(event.getClass());
                        continue;
                    }
                    throw e;
                }
            } else {
                listener.call().accept(event);
            }
        }
        return event.isCanceled();
    }
}

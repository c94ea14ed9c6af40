// Stand-in for Forge 47 (net.minecraftforge.eventbus.api.IEventBus): the event bus interface.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the static listeners of a class, or the instance listeners of an object. */
    void register(Object target);
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer);
    void unregister(Object target);
    /** Returns true when the event was cancelled. */
    boolean post(Event event);
}

// Stand-in for Fabric API's Event: a list of listeners and an invoker, built by the event's owner, that calls
// them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** Stand-in only: the owner gives how to call the listeners. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** Stand-in only: the game drops every listener when it stops. */
    public void clear() {
        listeners.clear();
    }
}

// Stand-in for Forge's per-event EventBus (net.minecraftforge.eventbus.api.bus): listeners of one event type.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus<E> {
    private final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

    public static <E> EventBus<E> create(Class<E> type) {
        return new EventBus<>();
    }

    public Consumer<E> addListener(Consumer<E> listener) {
        listeners.add(listener);
        return listener;
    }

    public boolean post(E event) {
        for (Consumer<E> listener : listeners) {
            listener.accept(event);
        }
        // Runs listeners in insertion order, with no priorities, always returning false.
        return false;
    }
}

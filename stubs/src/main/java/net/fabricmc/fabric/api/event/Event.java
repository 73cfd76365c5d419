// Stand-in for Fabric API's event: listeners in registration order behind one invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
	private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();
	private final List<T> listeners = new CopyOnWriteArrayList<>();
	private final T invoker;

	public Event(Function<List<T>, T> invokerFactory) {
		invoker = invokerFactory.apply(listeners);
		ALL.add(this);
	}

	/** Host-side: a new game starts with no listeners. */
	public static void clearAllListeners() {
		ALL.forEach(event -> event.listeners.clear());
	}

	public void register(T listener) {
		listeners.add(listener);
	}

	public T invoker() {
		return invoker;
	}
}

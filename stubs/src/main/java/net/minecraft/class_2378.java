// Stand-in for Minecraft 1.21.1's Registry (class_2378): ids to values, in registration order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_2378<T> {
	private final Map<class_2960, T> values = new LinkedHashMap<>();

	/** Host-side: registers a value. */
	public T register(class_2960 id, T value) {
		values.put(id, value);
		return value;
	}

	/**
	 * An unknown value gives null here; the game's item registry gives air.
	 */
	public class_2960 method_10221(T value) {
		return values.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
	}

	public Optional<T> method_17966(class_2960 id) {
		return Optional.ofNullable(values.get(id));
	}
}

/*
 * Rejects a VillagerTask before it runs by checking its fields in a fixed order and reporting only
 * the first failure. Item names are normalised and then looked up in the item registry, and
 * validate reuses that same lookup, so any item it accepts is one findItem can resolve.
 */
package com.obnevio.villagerbot;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Checks a task before it runs and turns item names into registry items. */
final class VillagerTaskValidator {
	private VillagerTaskValidator() {
	}

	/**
	 * Accepts a full id ("minecraft:iron_sword"), a path ("iron_sword") or words ("Iron Sword").
	 * Air is the registry's default rather than a tradeable item, so it is never found.
	 */
	static Optional<class_1792> findItem(String name) {
		if (name == null || name.isBlank()) {
			return Optional.empty();
		}
		// Normalising first turns "Iron Sword" into "iron_sword"; the parsed id may still be null,
		// and the next line maps that to empty instead of looking it up.
		class_2960 id = class_2960.method_12829(name.strip().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_"));
		return id == null ? Optional.empty()
				: class_7923.field_41178.method_17966(id).filter(item -> item != class_1802.field_8162);
	}

	/** Returns the first problem with the task, or empty when it can run. */
	static Optional<String> validate(VillagerTask task) {
		if (!AiAssistant.PROFESSIONS.contains(task.profession)) {
			return Optional.of("unknown profession " + task.profession);
		}
		if (!"BUY".equals(task.direction) && !"SELL".equals(task.direction)) {
			return Optional.of("direction must be BUY or SELL");
		}
		if (findItem(task.itemId).isEmpty()) {
			return Optional.of("unknown item " + task.itemId);
		}
		if (task.quantity < 1) {
			return Optional.of("quantity must be at least 1");
		}
		// Zero items per villager passes; only negative values fail.
		if (task.itemsPerVillager < 0) {
			return Optional.of("items per villager must not be negative");
		}
		// One condition covers the whole chain, so min 5 with max 4 fails the middle test and min
		// 1 with max 6 fails the last.
		if (task.minimumLevel < 1 || task.minimumLevel > task.maximumLevel || task.maximumLevel > 5) {
			return Optional.of("levels must satisfy 1 <= min <= max <= 5");
		}
		if (task.maxEmeralds < 0) {
			return Optional.of("max emeralds must not be negative");
		}
		return Optional.empty();
	}
}

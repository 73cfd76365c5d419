/*
 * Checks VillagerTaskValidator's rules one at a time, starting from a default task that must pass
 * and breaking one field per case. It also checks how findItem resolves names typed by a player
 * into items.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1802;
import org.junit.jupiter.api.Test;

class VillagerTaskValidatorTest {
	/**
	 * Starts from the default task and changes only what the case needs, so each message belongs
	 * to one rule.
	 */
	private static Optional<String> problem(Consumer<VillagerTask> change) {
		VillagerTask task = new VillagerTask();
		change.accept(task);
		return VillagerTaskValidator.validate(task);
	}

	@Test
	void eachRuleRejectsItsFailureAndAValidTaskPasses() {
		assertEquals(Optional.empty(), problem(task -> { }));
		// Profession names are matched with case, so a capitalised name is unknown.
		assertEquals(Optional.of("unknown profession Cleric"), problem(task -> task.profession = "Cleric"));
		// Only uppercase BUY or SELL is accepted.
		assertEquals(Optional.of("direction must be BUY or SELL"), problem(task -> task.direction = "buy"));
		assertEquals(Optional.of("unknown item minecraft:diamond"), problem(task -> task.itemId = "minecraft:diamond"));
		assertEquals(Optional.of("quantity must be at least 1"), problem(task -> task.quantity = 0));
		assertEquals(Optional.of("items per villager must not be negative"), problem(task -> task.itemsPerVillager = -1));
		// Both level bounds share one message, covering a minimum below 1 and a maximum below 1 or
		// above 5.
		assertEquals(Optional.of("levels must satisfy 1 <= min <= max <= 5"), problem(task -> task.minimumLevel = 0));
		assertEquals(Optional.of("levels must satisfy 1 <= min <= max <= 5"), problem(task -> task.maximumLevel = 0));
		assertEquals(Optional.of("levels must satisfy 1 <= min <= max <= 5"), problem(task -> task.maximumLevel = 6));
		assertEquals(Optional.of("max emeralds must not be negative"), problem(task -> task.maxEmeralds = -1));
	}

	@Test
	void findItemTakesIdsPathsAndWordsIgnoringCase() {
		assertEquals(Optional.of(class_1802.field_8371), VillagerTaskValidator.findItem("minecraft:iron_sword"));
		assertEquals(Optional.of(class_1802.field_8371), VillagerTaskValidator.findItem("iron_sword"));
		// Case, outer spaces and doubled inner spaces are ignored.
		assertEquals(Optional.of(class_1802.field_8287), VillagerTaskValidator.findItem(" Experience  Bottle "));
		// A plural does not match.
		assertEquals(Optional.empty(), VillagerTaskValidator.findItem("iron swords"));
		// "air" resolves to no item.
		assertEquals(Optional.empty(), VillagerTaskValidator.findItem("air"));
		assertEquals(Optional.empty(), VillagerTaskValidator.findItem("Not An Item!"));
	}
}

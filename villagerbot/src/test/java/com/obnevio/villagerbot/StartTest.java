/*
 * Checks the mod's life cycle from loading through enable and disable. Loading must create one mod
 * with four keys in a fixed order. Enable must skip invalid tasks with a reason and must change
 * Baritone settings only when a run starts. Disable must put those settings back. The settings key
 * must both open and close the screen.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import baritone.api.BaritoneAPI;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1646;
import net.minecraft.class_304;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	Path dir;

	@Test
	void loaderCreatesTheModWhichRegistersItsFourKeys() {
		Game game = new Game(dir, null);
		// The harness loads exactly one mod, and it is VillagerBotMod.
		assertEquals(1, game.mods.size());
		assertInstanceOf(VillagerBotMod.class, game.mods.get(0));
		// Other tests index this list, and index 3 is the settings key.
		assertEquals(List.of("key.villager_trade_bot.enable", "key.villager_trade_bot.pause", "key.villager_trade_bot.disable",
				"key.villager_trade_bot.settings"), KeyBindingHelper.REGISTERED.stream().map(class_304::method_1431).toList());
	}

	@Test
	void enableWithNoValidTaskReportsItAndStaysDisabled() {
		Game game = new Game(dir, "{\"tasks\":[" + Game.task("wizard", "BUY", "stick", 1, 0, 1, 5, 10) + "]}");
		game.press("enable");
		game.press("pause");
		// Pause with nothing running adds no message, so only the skip reason and the refusal
		// appear.
		assertEquals(List.of("[Villager Bot] skipped task New task: unknown profession wizard", "[Villager Bot] no valid task to run"),
				game.events("hud: "));
		// No run started, so the penalty keeps its 2.0 default.
		assertEquals(2.0D, BaritoneAPI.getSettings().jumpPenalty.value);
	}

	@Test
	void disableAfterEnableRestoresBaritoneSettings() {
		Game game = new Game(dir, "{\"tasks\":[" + Game.task("cleric", "BUY", "experience bottle", 1, 0, 1, 5, 10) + "]}");
		game.world.addEntity(new class_1646("cleric", 1, 20.5, 1, 0.5));
		game.press("enable");
		// A real start raises the penalty from 2.0 to 4.0, turns off block breaking and starts
		// pathing to the cleric at x=20.5.
		assertEquals(4.0D, BaritoneAPI.getSettings().jumpPenalty.value);
		assertFalse(BaritoneAPI.getSettings().allowBreak.value);
		assertTrue(BaritoneAPI.getProvider().getPrimaryBaritone().isPathing());
		game.press("disable");
		// Every changed setting returns to its old value and pathing stops.
		assertEquals(2.0D, BaritoneAPI.getSettings().jumpPenalty.value);
		assertTrue(BaritoneAPI.getSettings().allowBreak.value);
		assertTrue(BaritoneAPI.getSettings().allowPlace.value);
		assertFalse(BaritoneAPI.getProvider().getPrimaryBaritone().isPathing());
	}

	@Test
	void settingsKeyOpensTheScreenAndItsKeyClosesIt() {
		Game game = new Game(dir, null);
		game.press("settings");
		assertEquals("Villager Trade Bot", game.client.field_1755.method_25440().getString());
		// Sending the settings key to the open screen closes it.
		game.client.field_1755.method_25404(KeyBindingHelper.REGISTERED.get(3).keyCode(), 0, 0);
		assertNull(game.client.field_1755);
	}
}

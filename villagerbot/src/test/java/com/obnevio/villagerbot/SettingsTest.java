/*
 * Drives the settings screen as a player would, by pressing keys, clicking labelled buttons and
 * typing into labelled fields. It checks the saved JSON file and the text drawn on the screen.
 * Saving must write valid tasks that the next enable runs, must split item lists into one task
 * each, and must refuse any problem without touching the file. The item list parser is checked on
 * its own at the end.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_9306;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
	@TempDir
	Path dir;

	/**
	 * Every Game writes this file under the temporary directory, so tests can compare it before
	 * and after an edit.
	 */
	private String file() throws Exception {
		return Files.readString(dir.resolve("config/villager_trade_bot.json"));
	}

	/**
	 * Renders the open screen into a fresh context and returns the strings it drew. A screen must
	 * be open.
	 */
	private static List<String> drawn(Game game) {
		class_332 context = new class_332();
		game.client.field_1755.method_25394(context, 0, 0, 0);
		return context.drawn;
	}

	@Test
	void aSavedTaskIsWrittenAndRunByTheNextEnable() throws Exception {
		Game game = new Game(dir, null);
		// The only offer can be used twice, so a quantity of 2 is reached exactly.
		game.world.addEntity(new class_1646("cleric", 2, 4.5, 1, 0.5)).method_8264().add(new class_1914(
				new class_9306(class_1802.field_8687, 1), Optional.empty(), new class_1799(class_1802.field_8287, 1), 2, 1, 0.05F));
		game.press("settings");
		game.click("Add task");
		game.set("Name", "bottles");
		game.set("Profession", "cleric");
		// Both spellings name the same item and give one task, which the single saved itemId and
		// the one ended message confirm.
		game.set("Items", "experience bottle, minecraft:experience_bottle");
		game.set("Quantity", "2");
		game.click("Save");
		assertTrue(drawn(game).contains("Saved"));
		assertTrue(file().contains("\"name\": \"bottles\"") && file().contains("\"itemId\": \"minecraft:experience_bottle\""));
		game.click("Close");
		assertNull(game.client.field_1755);
		game.press("enable");
		game.tick(20);
		assertTrue(game.events("hud: ").contains("[Villager Bot] task bottles ended: quantity reached (2/2)"));
	}

	@Test
	void severalItemsMakeOneTaskEach() throws Exception {
		Game game = new Game(dir, null);
		game.press("settings");
		game.click("Add task");
		// Clicking Direction changes the task from its BUY default to SELL, as the flint task
		// below shows.
		game.click("Direction");
		game.set("Profession", "fletcher");
		game.set("Items", "stick, flint");
		game.click("Save");
		// Two items make two tasks, and the screen shows the first of them.
		assertTrue(drawn(game).contains("Task 1/2"));
		assertEquals(2, BotConfig.load().tasks.size());
		assertEquals("SELL minecraft:flint", BotConfig.load().tasks.get(1).direction + " " + BotConfig.load().tasks.get(1).itemId);
	}

	@Test
	void aProblemIsDrawnAndNothingIsSaved() throws Exception {
		Game game = new Game(dir, null);
		String saved = file();
		// Each row gives a field, a bad value and the message that must be drawn. After each save
		// the file must still equal the first read.
		for (String[] edit : new String[][]{{"Quantity", "two", "Task 1: Quantity is not a number"},
				{"Profession", "wizard", "Task 1: unknown profession wizard"}, {"Menu steps", "type /orders; fly", "Step not understood: fly"},
				{"Endpoint", "http://example.com/v1", "AI endpoint must use HTTPS unless it is localhost"}}) {
			game.press("settings");
			game.click("Add task");
			game.set(edit[0], edit[1]);
			game.click("Save");
			assertTrue(drawn(game).contains(edit[2]), edit[2]);
			assertEquals(saved, file());
			// The settings key leaves the screen so the next row starts fresh.
			game.press("settings");
		}
	}

	@Test
	void theSessionKeyIsSetBySaveAndClearedByClearKey() {
		Game game = new Game(dir, null);
		game.press("settings");
		game.set("API key", "my-key");
		game.click("Save");
		// The screen only reports whether a key is set; the key itself is not drawn.
		assertTrue(drawn(game).contains("API key: set"));
		game.click("Clear key");
		assertTrue(drawn(game).contains("API key: not set"));
	}

	@Test
	void closingWithoutSaveChangesNothingAndTheKeyClosesOnlyWhenNoFieldHasFocus() throws Exception {
		Game game = new Game(dir, null);
		String saved = file();
		game.press("settings");
		game.click("Add task");
		game.click("AI");
		class_437 screen = game.client.field_1755;
		class_342 name = (class_342) screen.method_25396().stream().filter(child -> child instanceof class_342).findFirst().orElseThrow();
		name.method_25365(true);
		// Index 3 is the settings key, the fourth registration listed in StartTest.
		int settingsKey = KeyBindingHelper.REGISTERED.get(3).keyCode();
		screen.method_25404(settingsKey, 0, 0);
		// While a text field has focus, the key goes to the field and the screen stays open.
		assertSame(screen, game.client.field_1755);
		name.method_25365(false);
		screen.method_25404(settingsKey, 0, 0);
		assertNull(game.client.field_1755);
		assertEquals(saved, file());
		game.press("settings");
		// The added task was never saved, so reopening shows none.
		assertTrue(drawn(game).contains("No tasks"));
	}

	@Test
	void itemListsTakeMultiWordNamesAndSeparatorsKeepDuplicatesOnceAndFailOnUnknownWords() {
		// Words join into multi-word names, and ";", "|" and newline all separate entries. Names
		// are matched without regard to case. The repeated iron sword and stick are kept once, in
		// the order they first appear.
		assertEquals(Optional.of(List.of(class_1802.field_8371, class_1802.field_8600, class_1802.field_8145)),
				ItemNameListParser.parse("iron sword stick;flint | Stick\nminecraft:iron_sword"));
		// One unknown word fails the whole list, and so does blank input.
		assertEquals(Optional.empty(), ItemNameListParser.parse("stick banana"));
		assertEquals(Optional.empty(), ItemNameListParser.parse(" "));
	}
}

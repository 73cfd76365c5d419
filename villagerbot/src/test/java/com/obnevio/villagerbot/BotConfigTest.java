/*
 * Checks BotConfig.load and save against a fresh temporary game directory for each test, with the
 * Fabric loader pointed at it so the config path resolves inside it. A missing file yields the
 * defaults and gets written, a saved config round-trips, and a malformed file yields the defaults
 * while its text is left untouched.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BotConfigTest {
	@TempDir
	Path dir;
	Path file;

	@BeforeEach
	void useTemporaryGameDir() {
		// This must run before BotConfig.load, because the config file sits under the game
		// directory; a new TempDir per test keeps configs from leaking between tests.
		FabricLoader.getInstance().setGameDir(dir);
		file = dir.resolve("config/villager_trade_bot.json");
	}

	@Test
	void missingFileGivesTheDefaultsAndWritesThem() {
		BotConfig config = BotConfig.load();
		assertTrue(config.tasks.isEmpty());
		assertTrue(config.chatReplies && config.navigation.preferClearRoutes && !config.ai.enabled);
		assertEquals(6, config.orders.steps.size());
		assertTrue(Files.exists(file));
	}

	@Test
	void savedConfigLoadsBack() {
		BotConfig config = BotConfig.load();
		VillagerTask task = new VillagerTask();
		task.profession = "cleric";
		task.quantity = 7;
		config.tasks.add(task);
		config.chatMovement = false;
		// Clearing all six default steps checks that an empty list is saved and loaded back as
		// empty, not refilled with the defaults.
		config.orders.steps.clear();
		config.save();
		BotConfig loaded = BotConfig.load();
		assertEquals("cleric", loaded.tasks.get(0).profession);
		assertEquals(7, loaded.tasks.get(0).quantity);
		assertFalse(loaded.chatMovement);
		assertTrue(loaded.orders.steps.isEmpty());
	}

	@Test
	void malformedFileGivesTheDefaultsAndIsLeftAsItIs() throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, "{\"tasks\": [");
		BotConfig config = BotConfig.load();
		assertTrue(config.tasks.isEmpty());
		assertEquals("{\"tasks\": [", Files.readString(file));
	}
}

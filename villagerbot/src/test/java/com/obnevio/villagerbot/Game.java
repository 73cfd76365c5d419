/*
 * Builds one client game per test. It points the Fabric loader at the given directory, optionally
 * writes the config there, and runs every client entrypoint so the mod reads that config. It then
 * fills a floor at y 0 and joins a player named VillagerBot at 0.5, 1, 0.5 holding a stack of 64
 * items. Tests drive it through key presses, screen widgets and ticks, and read the results back
 * from the client's event strings.
 */
package com.obnevio.villagerbot;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** A stand-in game with the mod loaded from fabric.mod.json, as the loader does it, on a stone floor. */
final class Game {
	final class_310 client = new class_310();
	final List<ClientModInitializer> mods;
	final class_638 world = new class_638();
	final class_746 player;

	/** The config file is written first when json is not null. */
	Game(Path gameDir, String json) {
		try {
			// The directory and config are prepared before the entrypoints run, so the mod's
			// initialisation finds them.
			FabricLoader.getInstance().setGameDir(gameDir);
			if (json != null) {
				Files.createDirectories(gameDir.resolve("config"));
				Files.writeString(gameDir.resolve("config/villager_trade_bot.json"), json);
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		mods = FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class);
		mods.forEach(ClientModInitializer::onInitializeClient);
		// The range -30 to 30 inclusive gives 61 blocks per side, which covers the cleric at x
		// 28.5 used in ChatTest.
		world.fill(new class_2338(-30, 0, -30), new class_2338(30, 0, 30), class_2246.field_10340);
		player = client.join(world, "VillagerBot", 0.5, 1, 0.5);
		player.method_31548().method_7394(new class_1799(class_1802.field_8687, 64));
	}

	/** A press of one of the mod's keys (enable, pause, disable, settings), handled in the next tick. */
	void press(String key) {
		// Finds the binding by its "key.villager_trade_bot." id; an unknown name throws from
		// orElseThrow.
		KeyBindingHelper.REGISTERED.stream().filter(k -> k.method_1431().equals("key.villager_trade_bot." + key))
				.findFirst().orElseThrow().press();
		client.tick();
	}

	void tick(int ticks) {
		for (int tick = 0; tick < ticks; tick++) client.tick();
	}

	/** Types into the open screen's text field with this label. */
	void set(String label, String text) {
		// Labels must match exactly and the first matching field is used; if none matches,
		// orElseThrow throws.
		client.field_1755.method_25396().stream().filter(c -> c instanceof class_342 f && f.method_25369().getString().equals(label))
				.findFirst().map(class_342.class::cast).orElseThrow().method_1852(text);
	}

	/** Presses the open screen's button whose label starts with this text. */
	void click(String label) {
		// Prefix matching lets "Save" match a longer button text; the first match in child order
		// wins.
		client.field_1755.method_25396().stream().filter(c -> c instanceof class_4185 b && b.method_25369().getString().startsWith(label))
				.findFirst().map(class_4185.class::cast).orElseThrow().method_25306();
	}

	List<String> events(String prefix) {
		// Returns the matching events in log order with the prefix cut off, so events("chat: ")
		// yields the bare chat texts.
		return client.events.stream().filter(event -> event.startsWith(prefix)).map(event -> event.substring(prefix.length())).toList();
	}

	static String task(String profession, String direction, String item, int quantity, int perVillager, int min, int max, int maxEmeralds) {
		// The field names are the config's camelCase ones, unlike the snake_case names in the AI
		// responses that AiAssistantTest parses.
		return "{\"profession\":\"%s\",\"direction\":\"%s\",\"itemId\":\"%s\",\"quantity\":%d,\"itemsPerVillager\":%d,\"minimumLevel\":%d,\"maximumLevel\":%d,\"maxEmeralds\":%d}"
				.formatted(profession, direction, item, quantity, perVillager, min, max, maxEmeralds);
	}
}

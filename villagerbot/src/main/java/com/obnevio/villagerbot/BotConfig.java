/*
 * Holds the bot's settings and moves them between memory and a pretty-printed JSON file in
 * Fabric's config folder, using Gson. load is the entry point. It returns a fresh default instance
 * when the file is missing (saving it first), unreadable or empty, and otherwise the parsed
 * object. save writes the whole object back and only logs when it fails. The nested classes group
 * the navigation flags, the order-menu keywords and steps, and the AI request settings, and their
 * field initializers serve as the defaults.
 */
package com.obnevio.villagerbot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings saved as villager_trade_bot.json in the config folder. Public mutable fields, like
 * VillagerTask, so Gson reads and writes them directly and fields missing from the file keep their
 * defaults.
 */
public final class BotConfig {
	private static final System.Logger LOGGER = System.getLogger("villager_trade_bot");
	/**
	 * Pretty printing writes indented JSON with one field per line, which makes the saved file
	 * easy to edit by hand.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public List<VillagerTask> tasks = new ArrayList<>();
	public boolean chatReplies = true;
	public boolean chatMovement = true;
	public Navigation navigation = new Navigation();
	public Orders orders = new Orders();
	public Ai ai = new Ai();

	/**
	 * A missing file gives the defaults and writes them. An unreadable one gives the defaults too,
	 * but is left as it is, so the user's file is not overwritten.
	 */
	public static BotConfig load() {
		Path file = path();
		// Files.notExists is false when existence cannot be determined, so such a file goes on to
		// the read attempt and, if that fails, falls back to the defaults.
		if (Files.notExists(file)) {
			BotConfig defaults = new BotConfig();
			// The defaults are saved before they are returned, so a later start finds a file. A
			// failed write is only logged inside save and does not stop loading.
			defaults.save();
			return defaults;
		}
		try (Reader reader = Files.newBufferedReader(file)) {
			BotConfig config = GSON.fromJson(reader, BotConfig.class);
			// Gson returns null for an empty document. Throwing here sends that case to the same
			// fallback as malformed JSON instead of returning null.
			if (config == null) {
				throw new JsonParseException("the file is empty");
			}
			return config;
		} catch (IOException | RuntimeException exception) {
			LOGGER.log(System.Logger.Level.WARNING, "Could not read " + file + ", using the defaults", exception);
			return new BotConfig();
		}
	}

	public void save() {
		Path file = path();
		try {
			// The config folder may not exist yet; createDirectories does nothing when it already
			// does.
			Files.createDirectories(file.getParent());
			// newBufferedWriter truncates an existing file, so the new output replaces its whole
			// content.
			try (Writer writer = Files.newBufferedWriter(file)) {
				GSON.toJson(this, writer);
			}
		} catch (IOException exception) {
			LOGGER.log(System.Logger.Level.WARNING, "Could not write " + file, exception);
		}
	}

	private static Path path() {
		return FabricLoader.getInstance().getConfigDir().resolve("villager_trade_bot.json");
	}

	/** Read by BaritoneNavigator.enable. */
	public static final class Navigation {
		public boolean allowBreak;
		public boolean allowPlace;
		public boolean allowParkour;
		public boolean preferClearRoutes = true;
		public boolean allowSprint = true;
		public boolean allowLavaCrossing;
	}

	/** Keywords read by OrderMenuHelper, and the menu steps that restock a SELL task's item. */
	public static final class Orders {
		/**
		 * The lists are wrapped in ArrayList because List.of gives an unmodifiable list. A list
		 * present in the file replaces the default entirely.
		 */
		public List<String> yourOrdersKeywords = new ArrayList<>(List.of("your orders"));
		public List<String> stickKeywords = new ArrayList<>(List.of("stick"));
		public List<String> flintKeywords = new ArrayList<>(List.of("flint"));
		public List<String> featherKeywords = new ArrayList<>(List.of("feather"));
		public List<String> stringKeywords = new ArrayList<>(List.of("string"));
		/** An empty list turns restocking off. */
		public List<ServerMenuStep> steps = new ArrayList<>(List.of(
				new ServerMenuStep("SEND_CHAT", "/orders"),
				new ServerMenuStep("WAIT_FOR_SCREEN", "orders"),
				new ServerMenuStep("CLICK_CENTER_BUTTON", ""),
				new ServerMenuStep("CLICK_REQUESTED_ITEM", ""),
				new ServerMenuStep("COLLECT_REQUESTED_ITEM", ""),
				new ServerMenuStep("CLOSE_SCREEN", "")));
	}

	public static final class Ai {
		/**
		 * enabled has no initializer, so it starts false unless the file sets it.
		 */
		public boolean enabled;
		public String endpoint = "https://api.openai.com/v1/responses";
		public String model = "gpt-4o-mini";
		public int timeoutSeconds = 20;
		public int maxOutputTokens = 256;

		/** Throws IllegalArgumentException when a value is out of its range. */
		public AiAssistant.Settings settings() {
			return new AiAssistant.Settings(enabled, endpoint, model, timeoutSeconds, maxOutputTokens);
		}
	}

	/** One step of the server menu workflow, as WorkflowInstructionParser makes it. */
	public static final class ServerMenuStep {
		/**
		 * type is kept as plain text, so an unknown type in the file is read here without error.
		 */
		public String type;
		public String value;
		/** The instruction the step was parsed from, kept for the settings screen. */
		public String instruction;

		/**
		 * There is no no-argument constructor, so Gson builds steps from the file without running
		 * this one. Any field missing from the JSON stays null.
		 */
		public ServerMenuStep(String type, String value) {
			this.type = type;
			this.value = value;
		}
	}
}

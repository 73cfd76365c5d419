/*
 * Client entry point that builds the bot's shared parts, binds four keys and routes game events to
 * the controller. On each end of a client tick, key presses are handled in the order settings,
 * enable, pause, disable, and then the controller ticks once. Chat and non-overlay game messages
 * go to the controller as plain text. Disconnects reset it through onDisconnect, and when the
 * client stops, the assistant and then the secrets are closed.
 */
package com.obnevio.villagerbot;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class VillagerBotMod implements ClientModInitializer {
	/**
	 * Field initializers run in declaration order, so each part must be declared after the parts
	 * it takes; moving one earlier would hand null to its constructor.
	 */
	private final BotConfig config = BotConfig.load();
	private final BotSecrets secrets = new BotSecrets();
	private final AiAssistant aiAssistant = new AiAssistant(secrets);
	private final BotController controller = new BotController(config, aiAssistant);
	private final BotSettingsUi settingsUi = new BotSettingsUi(config, secrets, controller, aiAssistant);

	@Override
	public void onInitializeClient() {
		class_304 enable = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.villager_trade_bot.enable",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_B,
				"category.villager_trade_bot.controls"));
		class_304 pause = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.villager_trade_bot.pause",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_N,
				"category.villager_trade_bot.controls"));
		class_304 disable = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.villager_trade_bot.disable",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_J,
				"category.villager_trade_bot.controls"));
		class_304 settings = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.villager_trade_bot.settings",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_I,
				"category.villager_trade_bot.controls"));
		settingsUi.setKeyMapping(settings);

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Each loop repeats while method_1436 returns true, so every queued result is handled
			// before controller.tick runs.
			while (settings.method_1436()) {
				settingsUi.toggle(client);
			}
			while (enable.method_1436()) {
				controller.enable(client);
			}
			while (pause.method_1436()) {
				controller.pause(client);
			}
			while (disable.method_1436()) {
				controller.disable(client);
			}
			controller.tick(client);
		});

		ClientReceiveMessageEvents.CHAT.register((message, signedMessage, profileEntry, parameters, receivedAt) -> {
			// The signed message's own text is used when one is present; otherwise the displayed
			// message's string is used.
			String content = signedMessage == null ? message.getString() : signedMessage.method_44862();
			controller.onChat(class_310.method_1551(), content, profileEntry);
		});
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
			// Overlay messages are skipped, so only messages shown in the chat log reach the
			// controller.
			if (!overlay) {
				controller.onGameMessage(class_310.method_1551(), message.getString());
			}
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> controller.onDisconnect(client));
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			// The assistant is closed before the secrets that it was built with.
			aiAssistant.close();
			secrets.close();
		});
	}
}

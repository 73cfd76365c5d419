package com.obnevio.villagerbot;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class VillagerBotMod implements ClientModInitializer {
    /**
     * Field order matters: each object takes the ones declared above it.
     */
    private final BotConfig config = BotConfig.load();
    private final BotSecrets secrets = new BotSecrets();
    private final AiAssistant aiAssistant = new AiAssistant(secrets);
    private final BotController controller = new BotController(config, aiAssistant);
    private final BotSettingsUi settingsUi = new BotSettingsUi(config, secrets, controller, aiAssistant);

    @Override
    public void onInitializeClient() {
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("villager_trade_bot", "controls"));
        KeyMapping enable = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.villager_trade_bot.enable", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, category));
        KeyMapping pause = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.villager_trade_bot.pause", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, category));
        KeyMapping disable = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.villager_trade_bot.disable", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, category));
        KeyMapping settings = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.villager_trade_bot.settings", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, category));
        settingsUi.setKeyMapping(settings);

        // Settings, enable, pause and disable clicks are applied before controller.tick, so a key
        // pressed this tick takes effect in the same tick. Each while loop drains every queued
        // click, so two presses in one tick toggle twice.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (settings.consumeClick()) settingsUi.toggle(client);
            while (enable.consumeClick()) controller.enable(client);
            while (pause.consumeClick()) controller.pause(client);
            while (disable.consumeClick()) controller.disable(client);
            controller.tick(client);
        });
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receivedAt) -> {
            // For signed chat the signed content is used rather than the rendered message, so
            // decorations the server adds to the displayed text never reach the controller.
            String content = signedMessage == null ? message.getString() : signedMessage.signedContent();
            controller.onChat(Minecraft.getInstance(), content, sender);
        });
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Action-bar overlay messages are skipped.
            if (!overlay) controller.onGameMessage(Minecraft.getInstance(), message.getString());
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> controller.onDisconnect(client));
        // The assistant was built from secrets, so it is closed first.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            aiAssistant.close();
            secrets.close();
        });
    }
}

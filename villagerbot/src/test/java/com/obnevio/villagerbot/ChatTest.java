/*
 * Drives the whole mod through Game to check chat handling end to end. Public chat naming the bot
 * runs a movement plan and replies in chat, and a whispered "come here" walks the bot to the
 * sender and answers with msg. Unnamed messages and the bot's own messages are ignored, disabled
 * movement is refused aloud, and with AI enabled the service's reply, movement and task are
 * applied, falling back to a local reply when the endpoint fails. Results are read back from the
 * client's event log by prefix, and randomised replies are matched against every variation of the
 * allowed core phrases.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import example.AiServiceStandIn;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatTest {
	@TempDir
	Path dir;

	/** A running bot walking to a far cleric, with the player Alex nearby. */
	private Game running(String settings) {
		// The task asks for 1 item, 0 per villager, levels 1 to 5 and at most 10 emeralds, in
		// Game.task's argument order.
		Game game = new Game(dir, "{" + settings + "\"tasks\":[" + Game.task("cleric", "BUY", "experience_bottle", 1, 0, 1, 5, 10) + "]}");
		// The cleric stands 28 blocks along x from the bot's spawn at 0.5, 1, 0.5.
		game.world.addEntity(new class_1646("cleric", 1, 28.5, 1, 0.5));
		game.world.addEntity(new class_1657(new GameProfile(UUID.randomUUID(), "Alex"), 0.5, 1, -10.5));
		game.press("enable");
		return game;
	}

	private static void chat(Game game, String sender, String text) {
		// Raises the CHAT event with both the "<sender> text" display form and the bare text, plus
		// a fresh profile carrying the sender's name.
		ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(class_2561.method_43470("<" + sender + "> " + text),
				new class_7471(text), new GameProfile(UUID.randomUUID(), sender), new class_2556.class_7602("chat"), Instant.now());
	}

	/** Ticks, counting the ticks on which the jump key goes down. */
	private static int jumps(Game game, int ticks) {
		int jumps = 0;
		boolean down = false;
		for (int tick = 0; tick < ticks; tick++) {
			game.client.tick();
			boolean pressed = game.client.field_1690.field_1903.method_1434();
			// Counting only rising edges makes a key held across several ticks count as one jump,
			// so 2 means two separate presses.
			if (pressed && !down) jumps++;
			down = pressed;
		}
		return jumps;
	}

	private static Set<String> variations(String... cores) {
		// Replies are randomised, so tests accept any variation of the allowed cores rather than
		// one exact string.
		Set<String> all = new java.util.HashSet<>();
		for (String core : cores) all.addAll(HumanReplyGenerator.variationsForTest(core));
		return all;
	}

	@Test
	void namedChatRunsThePlanAndRepliesInPublic() {
		Game game = running("");
		chat(game, "Alex", "VillagerBot jump twice then wave");
		// Within 40 ticks the plan yields two separate jump presses and three swings, and exactly
		// one chat reply, which is an acknowledgement.
		assertEquals(2, jumps(game, 40));
		assertEquals(3, game.events("swing ").size());
		assertEquals(1, game.events("chat: ").size());
		assertTrue(variations("yeah sure", "ok bet", "alr", "gotchu").contains(game.events("chat: ").get(0)));
	}

	@Test
	void whisperedComeHerePathsToTheSenderAndRepliesByMsg() {
		Game game = running("");
		game.client.tick();
		net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.GAME.invoker()
				.onReceiveGameMessage(class_2561.method_43470("Alex whispers to you: come here"), false);
		double closest = Double.MAX_VALUE;
		for (int tick = 0; tick < 30; tick++) {
			game.client.tick();
			// The smallest value over all 30 ticks is kept, so the check passes if the bot comes
			// within the bound on any tick.
			closest = Math.min(closest, game.player.method_5858(game.world.method_18456().get(1)));
		}
		assertTrue(closest <= 9.0D);
		assertEquals(1, game.events("command: msg Alex ").size());
		assertTrue(variations("omw", "coming", "yeah im coming", "be there soon").contains(game.events("command: msg Alex ").get(0)));
	}

	@Test
	void unnamedAndOwnMessagesAreIgnored() {
		Game game = running("");
		// Each message lacks something: no bot name, a longer word than the name, the bot itself
		// as the sender, and a whisper sent by the bot.
		chat(game, "Alex", "jump twice");
		chat(game, "Alex", "VillagerBots jump");
		chat(game, "VillagerBot", "VillagerBot jump");
		ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470("VillagerBot whispers to you: jump"), false);
		assertEquals(0, jumps(game, 20));
		assertEquals(List.of(), game.events("chat: "));
		assertEquals(List.of(), game.events("command: "));
	}

	@Test
	void movementOffBlocksThePlanAndSaysSo() {
		// The settings text ends in a comma because running() places it directly before the tasks
		// entry inside one JSON object.
		Game game = running("\"chatMovement\":false,");
		chat(game, "Alex", "villagerbot jump");
		assertEquals(0, jumps(game, 20));
		assertTrue(variations("nah cant rn", "you said not to", "thats turned off").contains(game.events("chat: ").get(0)));
	}

	/** Waits for the AI's answer, ticking, for up to 5 seconds. */
	private static List<String> ticksUntilChat(Game game) throws InterruptedException {
		// Ticking on every wait is what drains the finished answer into chat; on timeout the
		// returned list is empty.
		for (int wait = 0; wait < 250 && game.events("chat: ").isEmpty(); wait++) {
			game.client.tick();
			Thread.sleep(20);
		}
		return game.events("chat: ");
	}

	@Test
	void aiAnswersWithReplyMovementAndTaskAndARefusedRequestIsAnsweredLocally() throws Exception {
		try (AiServiceStandIn ai = new AiServiceStandIn()) {
			Game game = running("\"ai\":{\"enabled\":true,\"endpoint\":\"" + ai.endpoint() + "\"},");
			// The API key is set through the settings screen, since the config JSON above sets
			// only enabled and endpoint.
			game.press("settings");
			game.set("API key", "test-key");
			game.click("Save");
			game.click("Close");
			chat(game, "Alex", "VillagerBot jump");
			assertEquals(List.of("jump"), ticksUntilChat(game));
			// The movement started in the tick that drained the answer.
			assertTrue(game.client.field_1690.field_1903.method_1434());
			// ticksUntilChat stops as soon as any chat line exists, so clearing the log makes the
			// next call wait for a new answer.
			game.client.events.clear();
			chat(game, "Alex", "VillagerBot buy 2 minecraft:experience_bottle from cleric");
			ticksUntilChat(game);
			assertTrue(game.events("hud: ").contains("[Villager Bot] AI task added: AI BUY minecraft:experience_bottle"));

			game.client.events.clear();
			game.press("settings");
			// A path the service does not serve makes the request fail, and the greeting below
			// must still get a local reply.
			game.set("Endpoint", ai.endpoint().replace("responses", "missing"));
			game.click("Save");
			game.click("Close");
			chat(game, "Alex", "VillagerBot hello");
			assertTrue(variations("yo", "hey", "sup", "whats good").contains(ticksUntilChat(game).get(0)));
		}
	}
}

/*
 * Covers the menu steps that run before a SELL task. They are the default restock route through
 * the example's /orders menus, custom steps that run in order, typed text that lands on a sign
 * prompt, and a step whose menu never opens. Each test builds the same fletcher setup through
 * selling. It then reads the screens, commands, clicks, packets and HUD messages that the harness
 * records.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import com.google.gson.Gson;
import example.Example;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2338;
import net.minecraft.class_7743;
import net.minecraft.class_9306;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowTest {
	@TempDir
	Path dir;

	/** A SELL task for 64 sticks with the given menu steps (the defaults when null), a fletcher and the example's /orders. */
	private Game selling(String... instructions) {
		// Each instruction is parsed into a step and serialised with Gson into the orders block.
		// No instructions leave the block out, so the config falls back to its defaults.
		String steps = instructions.length == 0 ? "" : "\"orders\":{\"steps\":" + new Gson().toJson(Arrays.stream(instructions)
				.map(instruction -> WorkflowInstructionParser.parse(instruction).orElseThrow()).toList()) + "},";
		Game game = new Game(dir, "{" + steps + "\"tasks\":[" + Game.task("fletcher", "SELL", "stick", 64, 0, 1, 5, 0) + "]}");
		game.world.addEntity(new class_1646("fletcher", 1, 4.5, 1, 0.5)).method_8264().add(new class_1914(
				new class_9306(class_1802.field_8600, 32), Optional.empty(), new class_1799(class_1802.field_8687, 1), 16, 1, 0.05F));
		Example.installOrders(game.client, 2);
		return game;
	}

	@Test
	void defaultStepsRestockFromTheOrdersMenuAndTheTaskThenSells() {
		Game game = selling();
		game.press("enable");
		game.tick(60);
		// "none" marks the last menu closing before the walk to the fletcher.
		assertEquals(List.of("Orders", "Your Orders", "Stick Order", "none"), game.events("screen: "));
		assertEquals("[Villager Bot] task New task ended: quantity reached (64/64)", game.events("hud: ").get(2));
		assertEquals(64, TradeHelper.countItem(game.player.method_31548(), class_1802.field_8600));
		// Two sales of 32 sticks each bring the emeralds from 64 to 66.
		assertEquals(66, TradeHelper.countItem(game.player.method_31548(), class_1802.field_8687));
	}

	@Test
	void customStepsRunInOrder() {
		Game game = selling("type /orders", "wait for menu Orders", "click button your orders", "click stick icon", "wait 1 second", "close menu");
		game.press("enable");
		game.tick(10);
		// The command is recorded without its leading slash.
		assertEquals(List.of("orders"), game.events("command: "));
		// Clicking the your-orders button in slot 11 leads to a menu where the stick icon is in
		// slot 10.
		assertEquals(List.of("1 slot 11 field_7790", "2 slot 10 field_7790"), game.events("click "));
		// After 10 ticks the one-second wait is still running, so the menu is still open.
		assertEquals("Stick Order", game.client.field_1755.method_25440().getString());
		game.tick(20);
		assertEquals(List.of("Orders", "Your Orders", "Stick Order", "none"), game.events("screen: "));
		// These steps never collect the order, so no sticks are sold.
		assertTrue(game.events("hud: ").contains("[Villager Bot] task New task ended: out of stick (0/64)"));
	}

	@Test
	void signPromptGetsTheTypedTextInItsBlankLines() {
		Game game = selling("type /amount", "type 64 sticks please");
		// Any command now opens a sign at (1,2,3) with two blank lines above the "^^^" line.
		game.client.method_1562().commandHandler = command -> game.client.method_1507(
				new class_7743(new class_2338(1, 2, 3), new String[]{"", "", "^^^", "Enter amount"}));
		game.press("enable");
		game.tick(4);
		assertEquals(List.of("UpdateSignclass_2338[x=1, y=2, z=3][64 sticks, please, ^^^, Enter amount]"), game.events("packet: "));
	}

	@Test
	void aStepWhoseMenuNeverComesEndsTheWorkflowAndTheTask() {
		Game game = selling("type /nothing", "wait for menu Orders", "close menu");
		game.press("enable");
		game.tick(199);
		// After 199 ticks only the enable and task-start messages exist, so the wait has not yet
		// timed out.
		assertEquals(2, game.events("hud: ").size());
		game.tick(4);
		// Within four more ticks the timeout ends the workflow, then the task, then the run.
		assertEquals(List.of("[Villager Bot] menu step \"wait for menu Orders\" timed out",
				"[Villager Bot] task New task ended: out of stick (0/64)", "[Villager Bot] all tasks done"), game.events("hud: ").subList(2, 5));
	}
}

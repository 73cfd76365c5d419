/*
 * Checks the parser that turns plain instructions into typed menu steps and back, the lookups that
 * find buttons and stacks in an open container screen, and the planner that fits text into sign
 * lines. Each test builds its inputs directly and calls the static helpers, with no bot running.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_476;
import org.junit.jupiter.api.Test;

class MenuRulesTest {
	/**
	 * Renders a parse as "TYPE value", or "none" when nothing parses. A step with an empty value
	 * keeps the trailing space, as CLOSE_SCREEN shows below.
	 */
	private static String step(String instruction) {
		return WorkflowInstructionParser.parse(instruction).map(step -> step.type + " " + step.value).orElse("none");
	}

	@Test
	void instructionsParseToEachStepTypeAndDescribeReadsBack() {
		List<String> instructions = List.of("type into the chat /spawn", "wait for 2.5 sec", "press escape", "wait for the menu named Shop",
				"take needed item", "click requested item", "select button Confirm Order", "click the Stick icon");
		assertEquals(List.of("SEND_CHAT /spawn", "WAIT_SECONDS 2.5", "CLOSE_SCREEN ", "WAIT_FOR_SCREEN Shop", "COLLECT_REQUESTED_ITEM ",
				"CLICK_REQUESTED_ITEM ", "CLICK_BUTTON Confirm Order", "CLICK_ICON Stick"), instructions.stream().map(MenuRulesTest::step).toList());
		// describe must write each step back as text that parses to the same type and value.
		for (String instruction : instructions) {
			assertEquals(step(instruction), step(WorkflowInstructionParser.describe(WorkflowInstructionParser.parse(instruction).orElseThrow())));
		}
		// CLICK_CENTER_BUTTON, which the parser never yields, is described as text that parses to
		// CLICK_ICON chest.
		assertEquals("CLICK_ICON chest", step(WorkflowInstructionParser.describe(new BotConfig.ServerMenuStep("CLICK_CENTER_BUTTON", ""))));
		// A verb with no object and an unknown word both parse to nothing.
		assertEquals(List.of("none", "none", "none"), List.of(step("type"), step("click"), step("dance")));
	}

	@Test
	void ordersMenuButtonsAreFoundAndTheFingerprintFollowsTheStacks() {
		class_1707 handler = new class_1707(4, 3, (menu, slot, action, player) -> { });
		class_476 screen = new class_476(handler, class_2561.method_43470("§6Orders"));
		handler.method_7611(13).method_7673(new class_1799(class_1802.field_8106, 1).named("Shop"));
		handler.method_7611(20).method_7673(new class_1799(class_1802.field_8106, 1).named("§aYour Orders!"));
		handler.method_7611(3).method_7673(new class_1799(class_1802.field_8600, 1));
		handler.method_7611(5).method_7673(new class_1799(class_1802.field_8600, 40));
		// "your orders" matches "§aYour Orders!" despite the colour code, case and trailing mark.
		// Slot 13 holds the same item but is named Shop, so it does not match.
		assertEquals(OptionalInt.of(20), OrderMenuHelper.findYourOrders(screen, List.of("your orders")));
		assertEquals(OptionalInt.of(13), OrderMenuHelper.findCentralChestButton(screen));
		// Slot 5 with 40 is chosen over slot 3 with 1 of the same item.
		assertEquals(OptionalInt.of(5), OrderMenuHelper.findCollectableStack(screen, class_1802.field_8600));
		// No stack of the asked item exists, so the name "stick" leads to slot 3; findIconButton
		// has no such fallback.
		assertEquals(OptionalInt.of(3), OrderMenuHelper.findMaterialButton(screen, class_1802.field_8145, List.of("stick")));
		assertEquals(OptionalInt.empty(), OrderMenuHelper.findIconButton(screen, class_1802.field_8145));
		assertEquals(true, OrderMenuHelper.titleMatches(screen, List.of("ORDERS")));
		String before = OrderMenuHelper.fingerprint(screen);
		handler.method_7611(5).method_7677().method_7934(1);
		assertNotEquals(before, OrderMenuHelper.fingerprint(screen));
	}

	@Test
	void signTextWrapsIntoTheBottomMostBlankRunOrIsRefused() {
		SignTextPlanner.Plan plan = SignTextPlanner.plan(new String[]{"", "", "", "^^^"}, "please send sixty four", text -> text.length() * 6, 90);
		assertArrayEquals(new String[]{"", "please send", "sixty four", "^^^"}, plan.updatedLines());
		assertEquals(List.of(new SignTextPlanner.LineEdit(1, "please send"), new SignTextPlanner.LineEdit(2, "sixty four")), plan.edits());
		// Sixteen letters are 96 wide, so the word is cut after 15.
		assertArrayEquals(new String[]{"a", "b", "abcdefghijklmno", "p"},
				SignTextPlanner.plan(new String[]{"a", "b", "c", "d"}, "abcdefghijklmnop", text -> text.length() * 6, 90).updatedLines(),
				"a word too long for a line is broken; with no blank run the bottom lines are written over");
		assertEquals(List.of(), SignTextPlanner.plan(null, "a b c d e", text -> 100, 90).edits());
	}
}

/*
 * Covers trading from end to end and the TradeHelper arithmetic beneath it. Whole-run tests enable
 * the bot with JSON tasks and read the villagers it used, its HUD messages and the final
 * inventory. The unit tests call the affordability, capacity and offer-selection helpers with
 * hand-made inventories and offers.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import baritone.api.BaritoneAPI;
import net.minecraft.class_1646;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2338;
import net.minecraft.class_9306;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TradeTest {
	@TempDir
	Path dir;

	/**
	 * Builds an offer from its first cost, an optional second cost, a result and a use limit; the
	 * last two arguments are the same in every test.
	 */
	private static class_1914 offer(class_1792 cost, int count, Optional<class_9306> second, class_1792 result, int resultCount, int maxUses) {
		return new class_1914(new class_9306(cost, count), second, new class_1799(result, resultCount), maxUses, 1, 0.05F);
	}

	/** A villager whose offers each sell one bottle for two emeralds, once. */
	private static class_1646 cleric(Game game, int level, double x, int offers) {
		// Each offer is added separately, so a cleric with 4 offers can sell 4 bottles at 2
		// emeralds each.
		class_1646 villager = game.world.addEntity(new class_1646("cleric", level, x, 1, 0.5));
		for (int offer = 0; offer < offers; offer++) {
			villager.method_8264().add(offer(class_1802.field_8687, 2, Optional.empty(), class_1802.field_8287, 1, 1));
		}
		return villager;
	}

	@Test
	void buyStopsAtQuantityAcrossTwoVillagersWithinLimitsAndUsesOnlyFittingVillagers() {
		// Task fields are quantity, per-villager limit, minimum and maximum level, and emerald
		// budget. Task 1 buys 3 with a limit of 2 per villager, levels 1-3, and 6 emeralds. Task 2
		// buys 5 with no per-villager limit on 3 emeralds.
		Game game = new Game(dir, "{\"tasks\":[" + Game.task("cleric", "BUY", "experience_bottle", 3, 2, 1, 3, 6) + ","
				+ Game.task("cleric", "BUY", "experience_bottle", 5, 0, 1, 3, 3) + "]}");
		// The level 4 cleric is above both tasks' maximum and the farmer has the wrong profession,
		// so only the clerics at 5.5 and 9.5 are visited.
		cleric(game, 4, 2.5, 4);
		game.world.addEntity(new class_1646("farmer", 1, -2.5, 1, 0.5)).method_8264()
				.add(offer(class_1802.field_8687, 1, Optional.empty(), class_1802.field_8287, 1, 9));
		cleric(game, 1, 5.5, 4);
		cleric(game, 3, 9.5, 4);
		game.press("enable");
		game.tick(200);
		// Task 1: two bottles from the first villager (its limit), the third from the second.
		// Task 2: one bottle for 2 of its 3 emeralds, then neither villager is within budget.
		assertEquals(List.of("class_2338[x=5, y=1, z=0]", "class_2338[x=9, y=1, z=0]",
				"class_2338[x=5, y=1, z=0]", "class_2338[x=9, y=1, z=0]"), game.events("interact "));
		assertEquals(List.of("[Villager Bot] enabled with 2 task(s)",
				"[Villager Bot] task New task: BUY 3 experience_bottle", "[Villager Bot] task New task ended: quantity reached (3/3)",
				"[Villager Bot] task New task: BUY 5 experience_bottle", "[Villager Bot] task New task ended: no villager left (1/5)",
				"[Villager Bot] all tasks done"), game.events("hud: "));
		class_1661 inventory = game.player.method_31548();
		assertEquals(4, TradeHelper.countItem(inventory, class_1802.field_8287));
		// Four bottles at 2 emeralds cost 8, so the starting 64 falls to 56.
		assertEquals(56, TradeHelper.countItem(inventory, class_1802.field_8687));
		assertEquals(2.0D, BaritoneAPI.getSettings().jumpPenalty.value);
	}

	@Test
	void sellCountsOnlySalesConfirmedByEmeralds() {
		// The empty orders step list means there is no restock, so the task ends once the sticks
		// run out.
		Game game = new Game(dir, "{\"orders\":{\"steps\":[]},\"tasks\":[" + Game.task("fletcher", "SELL", "stick", 40, 0, 1, 5, 0) + "]}");
		game.player.method_31548().method_7394(new class_1799(class_1802.field_8600, 50));
		game.world.addEntity(new class_1646("fletcher", 1, 4.5, 1, 0.5)).method_8264()
				.add(offer(class_1802.field_8600, 32, Optional.empty(), class_1802.field_8687, 1, 16));
		game.press("enable");
		game.tick(100);
		// 50 sticks go into the payment slot, one trade takes 32, and the 18 left pay no second one.
		assertEquals("[Villager Bot] task New task ended: out of stick (32/40)", game.events("hud: ").get(2));
		assertEquals(18, TradeHelper.countItem(game.player.method_31548(), class_1802.field_8600));
		// One sale of 32 sticks adds one emerald to the starting 64.
		assertEquals(65, TradeHelper.countItem(game.player.method_31548(), class_1802.field_8687));
	}

	@Test
	void pauseStopsWalkingAndResumeFinishesTheRun() {
		Game game = new Game(dir, "{\"tasks\":[" + Game.task("cleric", "BUY", "experience_bottle", 1, 0, 1, 5, 10) + "]}");
		cleric(game, 1, 20.5, 1);
		game.press("enable");
		game.tick(5);
		game.press("pause");
		class_2338 pausedAt = game.player.method_24515();
		game.tick(20);
		// While paused the player must not move and Baritone must not be pathing.
		assertEquals(pausedAt, game.player.method_24515());
		assertFalse(BaritoneAPI.getProvider().getPrimaryBaritone().isPathing());
		game.press("pause");
		game.tick(40);
		assertTrue(game.events("hud: ").contains("[Villager Bot] all tasks done"));
		assertEquals(1, TradeHelper.countItem(game.player.method_31548(), class_1802.field_8287));
	}

	@Test
	void affordabilityCountsBothAlikeStacksAsOnePoolAndFilledInputSlots() {
		class_1661 inventory = new class_1661();
		inventory.method_7394(new class_1799(class_1802.field_8687, 99));
		inventory.method_7394(new class_1799(class_1802.field_8687, 1));
		class_1914 alike = offer(class_1802.field_8687, 20, Optional.of(new class_9306(class_1802.field_8687, 12)), class_1802.field_8371, 1, 10);
		// The two costs use the same item, so one use needs 20 + 12 = 32 emeralds from the single
		// pool of 99 + 1 = 100. 100 / 32 leaves 3 uses, below the limit of 10.
		assertEquals(3, TradeHelper.maxAffordableUses(inventory, alike));

		class_1661 few = new class_1661();
		few.method_7394(new class_1799(class_1802.field_8687, 1));
		class_1916 offers = new class_1916();
		offers.add(offer(class_1802.field_8687, 3, Optional.empty(), class_1802.field_8287, 1, 10));
		class_1728 handler = new class_1728(1, few, offers);
		handler.method_7611(TradeHelper.MERCHANT_FIRST_INPUT_SLOT).method_7673(new class_1799(class_1802.field_8687, 2));
		assertFalse(TradeHelper.canAfford(few, offers.get(0)));
		// The inventory holds 1 emerald and the input slot holds 2 more, which covers the cost of
		// 3 only when the handler is counted.
		assertTrue(TradeHelper.canAfford(few, handler, offers.get(0)));
		offers.get(0).method_8254();
		// After method_8254 is called on the offer, it is refused even though the emeralds
		// suffice.
		assertFalse(TradeHelper.canAfford(few, handler, offers.get(0)));
		assertTrue(TradeHelper.findUsableBuyOffer(handler, class_1802.field_8287).isEmpty());
	}

	@Test
	void freeCapacityCountsEmptySlotsAndRoomInLikeStacks() {
		class_1661 inventory = new class_1661();
		for (int slot = 0; slot < 35; slot++) inventory.field_7547.set(slot, new class_1799(class_1802.field_8600, 64));
		inventory.field_7547.set(35, new class_1799(class_1802.field_8287, 60));
		// All 36 slots are filled. The only room for bottles is the 4 left on the 60 stack.
		assertEquals(4, TradeHelper.freeCapacity(inventory, new class_1799(class_1802.field_8287, 1)));
		// An output of 5 does not fit into the 4 spaces.
		assertFalse(TradeHelper.hasRoomForTradeOutput(inventory, offer(class_1802.field_8687, 1, Optional.empty(), class_1802.field_8287, 5, 1)));
		// No empty slot and no like stack leave no room for a new item.
		assertEquals(0, TradeHelper.freeCapacity(inventory, new class_1799(class_1802.field_8371, 1)));
	}

	@Test
	void selectOfferRefusesAStaleHandler() {
		Game game = new Game(dir, null);
		class_1646 villager = cleric(game, 1, 2.5, 1);
		game.client.field_1761.method_2905(game.player, villager, net.minecraft.class_1268.field_5808);
		class_1728 stale = (class_1728) game.player.field_7512;
		game.player.method_7346();
		game.client.field_1761.method_2905(game.player, villager, net.minecraft.class_1268.field_5808);
		// This handler came from the first opening, which is closed, so it is refused and sends
		// nothing.
		assertFalse(TradeHelper.selectOffer(game.client, stale, 0));
		// The villager has only offer 0, so index 1 is refused.
		assertFalse(TradeHelper.selectOffer(game.client, (class_1728) game.player.field_7512, 1));
		assertTrue(TradeHelper.selectOffer(game.client, (class_1728) game.player.field_7512, 0));
		// Only the valid selection sent a packet.
		assertEquals(List.of("class_2863[tradeId=0]"), game.events("packet: "));
	}
}

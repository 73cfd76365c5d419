/*
 * Covers how the bot gets out of trouble on the way to a villager: climbing out of holes,
 * switching on a one-off emergency escape, allowing parkour only beside water, and jumping narrow
 * water gaps. Scene tests run the whole bot through the Game harness and read its view direction,
 * held keys and Baritone settings. The planner tests feed HoleEscapePlanner and
 * WaterObstaclePlanner plain block predicates. The last test checks that BaritoneNavigator records
 * settings once at enable and restores them once.
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import baritone.api.BaritoneAPI;
import baritone.api.Settings;
import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoveryTest {
	@TempDir
	Path dir;

	/** A running bot on the floor, standing at (0, y, 0), walking to a cleric 10 blocks east. */
	private Game walking(int y) {
		// Task fields after the item are quantity 1, no per-villager limit, levels 1 to 5 and at
		// most 10 emeralds. The floor spans x -5..15 so the whole route to x=10.5 has ground.
		Game game = new Game(dir, "{\"tasks\":[" + Game.task("cleric", "BUY", "experience_bottle", 1, 0, 1, 5, 10) + "]}");
		game.world.fill(new class_2338(-5, -3, -5), new class_2338(15, -1, 5), class_2246.field_10340);
		game.world.addEntity(new class_1646("cleric", 1, 10.5, 1, 0.5));
		game.player.method_5814(0.5, y, 0.5);
		return game;
	}

	@Test
	void inAHoleTheBotFacesTheClimbableExitTowardTheVillagerAndHoldsItsKeys() {
		Game game = walking(0);
		game.world.fill(new class_2338(0, 0, 0), new class_2338(0, 0, 0), class_2246.field_10124);
		game.press("enable");
		game.tick(2);
		// Yaw -90 faces +x, toward the cleric, which is also where the climbable side lies.
		assertEquals(-90.0F, game.player.method_36454());
		assertTrue(game.client.field_1690.field_1894.method_1434() && game.client.field_1690.field_1903.method_1434());
	}

	@Test
	void withNoExitTheEmergencyEscapeIsSetAndRestoredAtDisable() {
		Game game = walking(-1);
		game.world.fill(new class_2338(0, -1, 0), new class_2338(0, 0, 0), class_2246.field_10124);
		game.press("enable");
		game.tick(2);
		// With no exit, enable turns on both parkour and placing for the escape.
		assertTrue(BaritoneAPI.getSettings().allowParkour.value && BaritoneAPI.getSettings().allowPlace.value);
		game.press("disable");
		// disable returns each setting to its value from before enable. Parkour was off and goes
		// back off; placing was already on and stays on.
		assertFalse(BaritoneAPI.getSettings().allowParkour.value);
		assertTrue(BaritoneAPI.getSettings().allowPlace.value);
	}

	@Test
	void waterBesideThePathAllowsParkourOnlyWhileItIsBeside() {
		Game game = walking(1);
		game.world.fill(new class_2338(4, 0, 1), new class_2338(4, 0, 1), class_2246.field_10382);
		game.press("enable");
		StringBuilder parkour = new StringBuilder();
		for (int tick = 0; tick < 7; tick++) {
			game.client.tick();
			parkour.append(BaritoneAPI.getSettings().allowParkour.value ? 'P' : '.');
		}
		// One character per tick. Parkour is on only for the fourth tick, while the bot is
		// alongside the water at (4, 0, 1), and goes off again once it has passed.
		assertEquals("...P...", parkour.toString());
	}

	@Test
	void aOneBlockWaterGapWithADryLandingIsJumped() {
		Game game = walking(1);
		game.world.fill(new class_2338(3, 0, -5), new class_2338(3, 0, 5), class_2246.field_10382);
		game.player.method_36456(90.0F);
		game.press("enable");
		game.tick(5);
		// The bot started facing yaw 90, away from the villager. After five ticks it has turned to
		// -90 and sits at x=2, right before the water strip at x=3, with the jump keys held.
		assertEquals(new class_2338(2, 1, 0), game.player.method_24515());
		assertEquals(-90.0F, game.player.method_36454());
		assertTrue(game.client.field_1690.field_1867.method_1434() && game.client.field_1690.field_1903.method_1434());
	}

	@Test
	void holeExitsPreferWalkingThenThePreferredDirectionThenTheEarlierDirection() {
		Set<class_2338> solid = Set.of(new class_2338(0, -1, 0), new class_2338(1, 0, 0), new class_2338(-1, 0, 0), new class_2338(0, 0, -1),
				new class_2338(0, -1, 1));
		Predicate<class_2338> passable = pos -> !solid.contains(pos);
		class_2338 feet = new class_2338(0, 0, 0);
		// Walls stand east, west and north, and south is open with floor at (0,-1,1). A plain walk
		// south (false) wins over climbing east, although east is the preferred direction.
		assertEquals(Optional.of(new HoleEscapePlanner.Step(class_2350.field_11035, false)),
				HoleEscapePlanner.immediateStep(feet, passable, solid::contains, new class_243(1, 0, 0)));
		Predicate<class_2338> closedSouth = passable.and(pos -> !pos.equals(new class_2338(0, 0, 1)));
		Predicate<class_2338> climbable = solid::contains;
		// South is now blocked but climbable, so every way out is a climb. The preferred vector
		// (-3, 5, 0.2) is mostly westward, so west is chosen and the y part is ignored.
		assertEquals(Optional.of(new HoleEscapePlanner.Step(class_2350.field_11039, true)),
				HoleEscapePlanner.immediateStep(feet, closedSouth, climbable.or(new class_2338(0, 0, 1)::equals), new class_243(-3, 5, 0.2)));
		// Without a preference, the climb is north: it comes before west in the planner's order.
		assertEquals(Optional.of(new HoleEscapePlanner.Step(class_2350.field_11043, true)),
				HoleEscapePlanner.immediateStep(feet, closedSouth, climbable.or(new class_2338(0, 0, 1)::equals), null));
		// Nothing is passable at or below y=5, so there is no step.
		assertEquals(Optional.empty(), HoleEscapePlanner.immediateStep(feet, pos -> pos.y() > 5, pos -> true, null));
	}

	@Test
	void waterGapsNeedOpenWaterALandingAndNoDropPastIt() {
		// Floor at y=-1, water at x=1 (and x=2 where asked), a wall where asked.
		class_243 east = new class_243(1, 0, 0.3);
		class_2338 feet = new class_2338(0, 0, 0);
		// One water block at x=1 is a gap of width 1 toward east. A gap of width 2 is also
		// accepted, but three blocks are refused.
		assertEquals(Optional.of(new WaterObstaclePlanner.Gap(class_2350.field_11034, 1)), gap(feet, Set.of(1), -1, east));
		assertEquals(Optional.of(new WaterObstaclePlanner.Gap(class_2350.field_11034, 2)), gap(feet, Set.of(1, 2), -1, east));
		assertEquals(Optional.empty(), gap(feet, Set.of(1, 2, 3), -1, east));
		// dropAt 3 still gives the x=2 landing a floor but leaves none past it, and that is
		// refused. dropAt 2 removes the landing itself.
		assertEquals(Optional.empty(), gap(feet, Set.of(1), 3, east));
		// This vector points mostly south, where there is no water.
		assertEquals(Optional.empty(), gap(feet, Set.of(1), -1, new class_243(1, 0, 2)));
		assertEquals(Optional.empty(), gap(feet, Set.of(1), 2, east));
		Predicate<class_2338> water = pos -> pos.equals(new class_2338(1, -1, 0));
		// The opening needs the block above the water, (1,0,0), to fail the third predicate.
		assertTrue(WaterObstaclePlanner.hasWaterOpening(feet, water, pos -> false));
		assertFalse(WaterObstaclePlanner.hasWaterOpening(feet, water, pos -> pos.equals(new class_2338(1, 0, 0))));
	}

	/** A floor at y=-1 whose blocks at the water xs on z=0 are water, with no floor past x=dropAt when it is positive. */
	private static Optional<WaterObstaclePlanner.Gap> gap(class_2338 feet, Set<Integer> waterXs, int dropAt, class_243 toward) {
		// Everything at y >= 0 is passable. Floor needs y = -1, no water, and x below dropAt when
		// dropAt is not negative.
		Predicate<class_2338> water = pos -> pos.y() == -1 && pos.z() == 0 && waterXs.contains(pos.x());
		Predicate<class_2338> support = pos -> pos.y() == -1 && !water.test(pos) && (dropAt < 0 || pos.x() < dropAt);
		return WaterObstaclePlanner.safeGapToward(feet, water, pos -> pos.y() >= 0, support, toward);
	}

	@Test
	void navigatorRaisesTheJumpPenaltyOnlyWidensAndRestoresOnce() {
		BaritoneAPI.reset();
		Settings settings = BaritoneAPI.getSettings();
		settings.jumpPenalty.value = 6.0D;
		BaritoneNavigator navigator = new BaritoneNavigator();
		BotConfig.Navigation config = new BotConfig.Navigation();
		navigator.enable(config);
		// The configured penalty is only applied when it is higher than the current value, so the
		// 6 stays.
		assertEquals(6.0D, settings.jumpPenalty.value);
		settings.jumpPenalty.value = 2.0D;
		navigator.enable(config);
		// A second enable brings back 6, the value recorded at the first enable, rather than the 2
		// set in between.
		assertEquals(6.0D, settings.jumpPenalty.value);
		config.allowParkour = true;
		navigator.enable(config);
		assertFalse(navigator.setWaterObstacleCrossing(false));
		assertTrue(navigator.setWaterObstacleCrossing(true));
		navigator.setEmergencyHoleEscape(false);
		// The config allows parkour, so ending the emergency escape does not turn it off.
		assertTrue(settings.allowParkour.value);
		navigator.disableAndRestore();
		// Parkour returns to its value from before enable. The next disableAndRestore restores
		// nothing, so the true set in between is kept, and while disabled no water crossing can be
		// switched.
		assertFalse(settings.allowParkour.value);
		settings.allowParkour.value = true;
		navigator.disableAndRestore();
		assertTrue(settings.allowParkour.value);
		assertFalse(navigator.setWaterObstacleCrossing(true));
	}
}

package com.obnevio.villagerbot;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

/** Detects water openings and short water gaps around a feet position. */
final class WaterObstaclePlanner {
	private WaterObstaclePlanner() {
	}

	static boolean hasWaterOpening(class_2338 feet, Predicate<class_2338> isWater,
			Predicate<class_2338> solidWall) {
		for (class_2350 direction : new class_2350[]{class_2350.field_11043, class_2350.field_11034,
				class_2350.field_11035, class_2350.field_11039}) {
			class_2338 side = feet.method_10093(direction);
			// Water beside the feet, or one block below that side, counts unless a solid wall is there.
			if (!solidWall.test(side) && (isWater.test(side) || isWater.test(side.method_10074()))) {
				return true;
			}
		}
		return false;
	}

	record Gap(class_2350 direction, int waterBlocks) {
	}

	/**
	 * Finds a water gap of one or two blocks toward the preferred direction that ends on a dry,
	 * supported landing. Among the cardinal directions, the one best aligned with the preferred
	 * direction wins.
	 */
	static Optional<Gap> safeGapToward(class_2338 feet, Predicate<class_2338> isWater,
			Predicate<class_2338> dryClear, Predicate<class_2338> solidSupport, class_243 preferredDirection) {
		// The start must stand on support with clear space at the feet and two blocks above.
		if (preferredDirection == null || !solidSupport.test(feet.method_10074())
				|| !dryClear.test(feet) || !dryClear.test(feet.method_10086(2))) {
			return Optional.empty();
		}
		class_243 horizontal = new class_243(preferredDirection.field_1352, 0.0, preferredDirection.field_1350);
		// A vertical or zero preferred direction has no horizontal part to align with.
		if (horizontal.method_1027() <= 0.000001) {
			return Optional.empty();
		}
		horizontal = horizontal.method_1029();
		Gap best = null;
		// Only directions within the sector pointing toward the preferred direction are considered.
		double bestAlignment = 0.5;
		for (class_2350 direction : new class_2350[]{class_2350.field_11043, class_2350.field_11034,
				class_2350.field_11035, class_2350.field_11039}) {
			double alignment = horizontal.method_1026(new class_243(direction.method_10148(), 0.0,
					direction.method_10165()));
			if (alignment <= bestAlignment) {
				continue;
			}
			for (int gap = 1; gap <= 2; gap++) {
				class_2338 fluid = feet.method_10079(direction, gap);
				// Each gap block needs water in it or under it, must be water or dry-clear itself,
				// and needs two clear blocks above. Otherwise no gap exists this way.
				if (!isWater.test(fluid) && !isWater.test(fluid.method_10074())
						|| !isWater.test(fluid) && !dryClear.test(fluid)
						|| !dryClear.test(fluid.method_10084())
						|| !dryClear.test(fluid.method_10086(2))) {
					break;
				}
				class_2338 landing = feet.method_10079(direction, gap + 1);
				if (!dryClear.test(landing) || !dryClear.test(landing.method_10084())
						|| !dryClear.test(landing.method_10086(2))
						|| !solidSupport.test(landing.method_10074())) {
					// No usable landing after a one-block gap, so a two-block gap is tried next.
					continue;
				}
				// An open drop right past the landing rejects this direction.
				class_2338 beyondLanding = landing.method_10093(direction);
				if (dryClear.test(beyondLanding) && !solidSupport.test(beyondLanding.method_10074())) {
					break;
				}
				best = new Gap(direction, gap);
				bestAlignment = alignment;
				break;
			}
		}
		return Optional.ofNullable(best);
	}
}

package com.obnevio.villagerbot;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

/** Finds an immediate exit step out of a hole from block passability. */
final class HoleEscapePlanner {
    record Step(class_2350 direction, boolean jump) {
    }

    private HoleEscapePlanner() {
    }

    /**
     * Prefers a level walking exit; otherwise a jump onto a climbable neighbouring block with
     * clear headroom. Among equal options the one closest to the preferred direction wins.
     */
    static Optional<Step> immediateStep(class_2338 feet, Predicate<class_2338> passable,
                                        Predicate<class_2338> climbableBlock, class_243 preferredDirection) {
        Step bestWalk = null;
        double bestWalkScore = Double.POSITIVE_INFINITY;
        Step bestJump = null;
        double bestJumpScore = Double.POSITIVE_INFINITY;
        for (class_2350 direction : new class_2350[]{class_2350.field_11043, class_2350.field_11034,
                class_2350.field_11035, class_2350.field_11039}) {
            class_2338 next = feet.method_10093(direction);
            // A walk exit needs next and next.method_10084() to be passable and
            // next.method_10074() to be non-passable.
            boolean walk = passable.test(next) && passable.test(next.method_10084())
                    && !passable.test(next.method_10074());
            // A jump exit needs next itself to be non-passable and climbable, plus three passable
            // positions. Walk and jump therefore never both hold for one direction.
            boolean jump = !passable.test(next) && climbableBlock.test(next)
                    && passable.test(feet.method_10086(2)) && passable.test(next.method_10084())
                    && passable.test(next.method_10086(2));
            if (!walk && !jump) continue;
            double score = 0.0D;
            if (preferredDirection != null) {
                // Only the two components used here count. A vector whose method_1027() is at most
                // 1.0E-6 leaves the score at 0.
                class_243 horizontal = new class_243(preferredDirection.field_1352, 0.0D, preferredDirection.field_1350);
                if (horizontal.method_1027() > 1.0E-6D) {
                    class_243 towardExit = new class_243(direction.method_10148(), 0.0D, direction.method_10165());
                    // Exits aligned with the preferred direction score lower.
                    score -= horizontal.method_1029().method_1026(towardExit) * 2.0D;
                }
            }
            // A strict < keeps the earlier direction on ties.
            if (walk && score < bestWalkScore) {
                bestWalkScore = score;
                bestWalk = new Step(direction, false);
            } else if (jump && score < bestJumpScore) {
                bestJumpScore = score;
                bestJump = new Step(direction, true);
            }
        }
        // Any walk beats every jump regardless of score. The result is empty when no direction
        // qualifies.
        return Optional.ofNullable(bestWalk != null ? bestWalk : bestJump);
    }
}

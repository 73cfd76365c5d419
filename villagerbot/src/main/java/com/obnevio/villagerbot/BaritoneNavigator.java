/*
 * Switches Baritone's global movement settings to the bot's navigation config and later puts back
 * the values it found. The first enable after construction or after disableAndRestore snapshots
 * the prior values, then each enable writes the config. setEmergencyHoleEscape and
 * setWaterObstacleCrossing recompute only the place and parkour flags from the remembered config
 * plus their own overrides. disableAndRestore cancels pathing, writes the snapshot back and clears
 * the configured state, so the next enable snapshots afresh.
 */
package com.obnevio.villagerbot;

import baritone.api.BaritoneAPI;
import baritone.api.IBaritone;
import baritone.api.Settings;
import baritone.api.pathing.goals.GoalNear;

import net.minecraft.class_2338;

/** Encapsulates direct Baritone interaction and restores the settings it changed. */
final class BaritoneNavigator {
    /**
     * True from the first enable until disableAndRestore; it guards the snapshot so a second
     * enable doesn't capture the bot's own values as the originals.
     */
    private boolean configured;
    /**
     * Values found in Baritone's settings when enable first ran; disableAndRestore writes them
     * back as they are.
     */
    private Boolean oldAllowBreak;
    private Boolean oldAllowPlace;
    private Boolean oldAllowParkour;
    private Boolean oldAllowParkourAscend;
    private Boolean oldAllowParkourPlace;
    private Boolean oldAllowSprint;
    private Boolean oldAssumeWalkOnLava;
    private Double oldJumpPenalty;
    /**
     * Config-derived place and parkour values that applyMovementSettings falls back to when no
     * override is active.
     */
    private boolean normalAllowPlace;
    private boolean normalAllowParkour;
    private boolean normalAllowParkourAscend;
    /**
     * Overrides set by the two setters; enable and disableAndRestore both reset them to false.
     */
    private boolean emergencyHoleEscape;
    private boolean waterObstacleCrossing;

    void enable(BotConfig.Navigation config) {
        Settings settings = BaritoneAPI.getSettings();
        if (!configured) {
            oldAllowBreak = settings.allowBreak.value;
            oldAllowPlace = settings.allowPlace.value;
            oldAllowParkour = settings.allowParkour.value;
            oldAllowParkourAscend = settings.allowParkourAscend.value;
            oldAllowParkourPlace = settings.allowParkourPlace.value;
            oldAllowSprint = settings.allowSprint.value;
            oldAssumeWalkOnLava = settings.assumeWalkOnLava.value;
            oldJumpPenalty = settings.jumpPenalty.value;
            configured = true;
        }
        settings.allowBreak.value = config.allowBreak;
        settings.allowPlace.value = config.allowPlace;
        settings.allowParkour.value = config.allowParkour;
        // Ascending parkour is also allowed when clear routes are preferred, even with general
        // parkour off.
        settings.allowParkourAscend.value = config.allowParkour || config.preferClearRoutes;
        settings.allowParkourPlace.value = config.allowParkour && config.allowPlace;
        // Computed from the snapshot, not the current value, so turning preferClearRoutes off on a
        // later enable brings back the original; e.g. an original 2.0 becomes 4.0 and an original
        // 6.0 stays 6.0.
        settings.jumpPenalty.value = config.preferClearRoutes ? Math.max(oldJumpPenalty, 4.0D) : oldJumpPenalty;
        settings.allowSprint.value = config.allowSprint;
        settings.assumeWalkOnLava.value = config.allowLavaCrossing;
        normalAllowPlace = config.allowPlace;
        normalAllowParkour = config.allowParkour;
        normalAllowParkourAscend = config.allowParkour || config.preferClearRoutes;
        // The settings just written already reflect no overrides, so the flags must match them.
        emergencyHoleEscape = false;
        waterObstacleCrossing = false;
    }

    void setEmergencyHoleEscape(boolean enabled) {
        // Without a snapshot there is nothing to restore later, so overrides are ignored before
        // enable.
        if (!configured) return;
        emergencyHoleEscape = enabled;
        applyMovementSettings();
    }

    /**
     * Returns true only when the flag actually changed and settings were rewritten.
     */
    boolean setWaterObstacleCrossing(boolean enabled) {
        if (!configured || waterObstacleCrossing == enabled) return false;
        waterObstacleCrossing = enabled;
        applyMovementSettings();
        return true;
    }

    /**
     * Only the four place and parkour settings are rebuilt; break, sprint, lava and jump penalty
     * keep what enable wrote. Hole escape turns all four on, water crossing only parkour; e.g.
     * with config place off and parkour on, water crossing leaves allowParkourPlace false.
     */
    private void applyMovementSettings() {
        Settings settings = BaritoneAPI.getSettings();
        settings.allowPlace.value = emergencyHoleEscape || normalAllowPlace;
        settings.allowParkour.value = emergencyHoleEscape || waterObstacleCrossing || normalAllowParkour;
        settings.allowParkourAscend.value = emergencyHoleEscape || normalAllowParkourAscend;
        // && binds tighter than ||, so without hole escape this is the config's parkour-and-place
        // combination.
        settings.allowParkourPlace.value = emergencyHoleEscape || normalAllowParkour && normalAllowPlace;
    }

    /**
     * Replaces the current custom goal with one near the position within radius; callers can poll
     * isPathing for progress.
     */
    void pathTo(class_2338 position, int radius) {
        baritone().getCustomGoalProcess().setGoalAndPath(new GoalNear(position, radius));
    }

    boolean isPathing() {
        return baritone().getPathingBehavior().isPathing();
    }

    /**
     * Runtime exceptions are swallowed so disableAndRestore still restores settings when
     * cancelling fails.
     */
    void cancel() {
        try {
            baritone().getPathingBehavior().cancelEverything();
        } catch (RuntimeException ignored) {
            // Cancelling is best-effort.
        }
    }

    void disableAndRestore() {
        // Cancels before restoring so a running path doesn't continue under the original settings;
        // this runs even when unconfigured.
        cancel();
        if (!configured) return;
        Settings settings = BaritoneAPI.getSettings();
        settings.allowBreak.value = oldAllowBreak;
        settings.allowPlace.value = oldAllowPlace;
        settings.allowParkour.value = oldAllowParkour;
        settings.allowParkourAscend.value = oldAllowParkourAscend;
        settings.allowParkourPlace.value = oldAllowParkourPlace;
        settings.allowSprint.value = oldAllowSprint;
        settings.assumeWalkOnLava.value = oldAssumeWalkOnLava;
        settings.jumpPenalty.value = oldJumpPenalty;
        emergencyHoleEscape = false;
        waterObstacleCrossing = false;
        // Cleared last so the next enable takes a fresh snapshot.
        configured = false;
    }

    private IBaritone baritone() {
        return BaritoneAPI.getProvider().getPrimaryBaritone();
    }
}

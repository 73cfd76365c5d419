// Stand-in for a baritone, its custom goal process and pathing behaviour in one: it walks the player one block a tick
// in a straight line toward the goal, and stops when there or when the next cell has no room for feet and head or
// nothing beneath.
package baritone.api;

import baritone.api.pathing.goals.GoalNear;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_638;

public final class IBaritone {
	private GoalNear goal;

	public IBaritone getCustomGoalProcess() {
		return this;
	}

	public IBaritone getPathingBehavior() {
		return this;
	}

	public void setGoalAndPath(GoalNear goal) {
		this.goal = goal;
	}

	public boolean isPathing() {
		return goal != null;
	}

	public void cancelEverything() {
		goal = null;
	}

	/** Host-side: one step of walking. */
	public void tick(class_310 client) {
		if (goal == null || client.field_1724 == null) return;
		class_2338 feet = client.field_1724.method_24515();
		if (goal.isInGoal(feet.x(), feet.y(), feet.z())) {
			goal = null;
			return;
		}
		int dx = goal.getGoalPos().x() - feet.x();
		int dz = goal.getGoalPos().z() - feet.z();
		class_2338 next = Math.abs(dx) >= Math.abs(dz) ? feet.method_10079(net.minecraft.class_2350.field_11034, Integer.signum(dx))
				: feet.method_10079(net.minecraft.class_2350.field_11035, Integer.signum(dz));
		class_638 world = client.field_1687;
		// Settings are never read here, while Baritone would route around, break, place or jump as
		// they allow; here any blocked step just ends the walk.
		if (!passable(world, next) || !passable(world, next.method_10084()) || passable(world, next.method_10074())) {
			goal = null;
			return;
		}
		client.field_1724.method_5814(next.x() + 0.5, next.y(), next.z() + 0.5);
		client.field_1724.method_36456((float) Math.toDegrees(Math.atan2(-(next.x() - feet.x()), next.z() - feet.z())));
	}

	private static boolean passable(class_638 world, class_2338 pos) {
		return world.method_8320(pos).method_26220(world, pos).method_1110();
	}
}

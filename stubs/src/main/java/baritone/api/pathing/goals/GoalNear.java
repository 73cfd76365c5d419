// Stand-in for the Baritone API's goal of coming within a range of a block.
package baritone.api.pathing.goals;

import net.minecraft.class_2338;

public final class GoalNear {
	private final class_2338 pos;
	private final int range;

	public GoalNear(class_2338 pos, int range) {
		this.pos = pos;
		this.range = range;
	}

	public boolean isInGoal(int x, int y, int z) {
		int dx = x - pos.x();
		int dy = y - pos.y();
		int dz = z - pos.z();
		return dx * dx + dy * dy + dz * dz <= range * range;
	}

	public class_2338 getGoalPos() {
		return pos;
	}
}

// Stand-in for Minecraft 1.21.1's BlockState (class_2680): a solid block is a full cube, others have no collision.
package net.minecraft;

public final class class_2680 {
	private final class_2248 block;
	private final boolean solid;

	class_2680(class_2248 block, boolean solid) {
		this.block = block;
		this.solid = solid;
	}

	/**
	 * Full cube or empty only; the game's shapes vary by block.
	 */
	public class_265 method_26220(class_1922 world, class_2338 pos) {
		return new class_265(!solid);
	}

	public boolean method_27852(class_2248 other) {
		return block == other;
	}

	public boolean method_26234(class_1922 world, class_2338 pos) {
		return solid;
	}
}

// Stand-in for Minecraft 1.21.1's VoxelShape (class_265): empty or a full cube.
package net.minecraft;

public record class_265(boolean empty) {
	public boolean method_1110() {
		return empty;
	}
}

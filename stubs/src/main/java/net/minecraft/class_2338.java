// Stand-in for Minecraft 1.21.1's BlockPos (class_2338), with Vec3i's members on it.
package net.minecraft;

/**
 * Coordinates are read through the record's x(), y() and z() accessors, which Minecraft's BlockPos
 * lacks; it offers getX(), getY() and getZ() instead.
 */
public record class_2338(int x, int y, int z) {
	public static class_2338 method_49637(double x, double y, double z) {
		return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public class_2338 method_10079(class_2350 direction, int distance) {
		return new class_2338(x + direction.method_10148() * distance, y + direction.method_10164() * distance,
				z + direction.method_10165() * distance);
	}

	public class_2338 method_10093(class_2350 direction) {
		return method_10079(direction, 1);
	}

	public class_2338 method_10086(int distance) {
		return new class_2338(x, y + distance, z);
	}

	public class_2338 method_10084() {
		return method_10086(1);
	}

	public class_2338 method_10074() {
		return method_10086(-1);
	}
}

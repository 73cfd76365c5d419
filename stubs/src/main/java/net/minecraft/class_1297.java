// Stand-in for Minecraft 1.21.1's Entity (class_1297): position, yaw and pitch.
package net.minecraft;

public class class_1297 {
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;

	public class_1297(double x, double y, double z) {
		method_5814(x, y, z);
	}

	public void method_5814(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double method_23317() {
		return x;
	}

	public double method_23318() {
		return y;
	}

	public double method_23321() {
		return z;
	}

	public class_2338 method_24515() {
		return class_2338.method_49637(x, y, z);
	}

	public double method_5858(class_1297 other) {
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public float method_36454() {
		return yaw;
	}

	public void method_36456(float yaw) {
		// Any float is stored here, while Minecraft's Entity discards a non-finite yaw.
		this.yaw = yaw;
	}

	public float method_36455() {
		return pitch;
	}

	public void method_36457(float pitch) {
		this.pitch = pitch;
	}
}

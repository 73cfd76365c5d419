// Stand-in for Minecraft 1.21.1's VillagerEntity (class_1646): villager data and offers.
package net.minecraft;

public final class class_1646 extends class_1297 {
	private final class_3850 data;
	private final class_1916 offers = new class_1916();

	public class_1646(String profession, int level, double x, double y, double z) {
		super(x, y, z);
		data = new class_3850(new class_3852(profession), level);
	}

	public class_3850 method_7231() {
		return data;
	}

	public class_1916 method_8264() {
		return offers;
	}
}

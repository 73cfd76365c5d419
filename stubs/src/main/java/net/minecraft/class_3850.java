// Stand-in for Minecraft 1.21.1's VillagerData (class_3850): profession and level.
package net.minecraft;

public record class_3850(class_3852 profession, int level) {
	public class_3852 method_16924() {
		return profession;
	}

	public int method_16925() {
		return level;
	}
}

// Stand-in for Minecraft 1.21.1's PlayerEntity (class_1657): profile, inventory and open screen handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
	private final GameProfile profile;
	private final class_1661 inventory = new class_1661();
	/**
	 * Null at first here; Minecraft starts it at the player's own handler.
	 */
	public class_1703 field_7512;

	public class_1657(GameProfile profile, double x, double y, double z) {
		super(x, y, z);
		this.profile = profile;
	}

	public GameProfile method_7334() {
		return profile;
	}

	public class_1661 method_31548() {
		return inventory;
	}
}

// Stand-in for Minecraft 1.21.1's ClientPlayerEntity (class_746): chat hud lines, closing screens, swinging.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_746 extends class_1657 {
	private final class_310 client;

	public class_746(class_310 client, GameProfile profile, double x, double y, double z) {
		super(profile, x, y, z);
		this.client = client;
	}

	/**
	 * overlay is ignored here; the game puts overlay messages on the action bar instead of chat.
	 */
	public void method_7353(class_2561 message, boolean overlay) {
		client.record("hud: " + message.getString());
	}

	/** Merchant payment left in the input slots goes back to the inventory. */
	public void method_7346() {
		if (field_7512 instanceof class_1728 merchant) merchant.returnInputs();
		if (field_7512 != null) client.record("closed screen handler " + field_7512.field_7763);
		field_7512 = null;
		client.method_1507(null);
	}

	public void method_6104(class_1268 hand) {
		client.record("swing " + hand);
	}
}

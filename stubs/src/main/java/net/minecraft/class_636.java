// Stand-in for Minecraft 1.21.1's ClientPlayerInteractionManager (class_636): villager interaction and slot clicks.
package net.minecraft;

public final class class_636 {
	private final class_310 client;
	private int nextSyncId = 1;

	public class_636(class_310 client) {
		this.client = client;
	}

	/** A villager within reach with offers opens its trades on the player, as the server does. */
	public void method_2905(class_1657 player, class_1297 entity, class_1268 hand) {
		// No packet is sent and no ActionResult is returned, unlike the game's method.
		client.record("interact " + entity.method_24515());
		if (entity instanceof class_1646 villager && !villager.method_8264().isEmpty() && player.method_5858(entity) <= 36) {
			player.field_7512 = new class_1728(nextSyncId++, player.method_31548(), villager.method_8264());
		}
	}

	/** Host-side: the server opens a chest menu. */
	public class_1707 openMenu(String title, int rows, class_1707.ClickHandler handler) {
		class_1707 menu = new class_1707(nextSyncId++, rows, handler);
		client.field_1724.field_7512 = menu;
		client.method_1507(new class_476(menu, class_2561.method_43470(title)));
		return menu;
	}

	public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
		client.record("click " + syncId + " slot " + slot + " " + action);
		if (player.field_7512 != null && player.field_7512.field_7763 == syncId) {
			player.field_7512.method_7593(slot, button, action, player);
		}
	}
}

// Stand-in for Minecraft 1.21.1's Registries (class_7923): the item registry.
package net.minecraft;

public final class class_7923 {
	public static final class_2378<class_1792> field_41178 = new class_2378<>();

	static {
		// Items register themselves when class_1802 loads, so it is loaded with the registry.
		try {
			Class.forName(class_1802.class.getName());
		} catch (ClassNotFoundException exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private class_7923() {
	}
}

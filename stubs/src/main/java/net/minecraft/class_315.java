// Stand-in for Minecraft 1.21.1's GameOptions (class_315): the movement keys.
package net.minecraft;

public final class class_315 {
	public final class_304 field_1894 = key("forward", 87);
	public final class_304 field_1881 = key("back", 83);
	public final class_304 field_1913 = key("left", 65);
	public final class_304 field_1849 = key("right", 68);
	public final class_304 field_1903 = key("jump", 32);
	/**
	 * Minecraft makes sneak and sprint sticky keys that can toggle per the options; here they are
	 * plain keys.
	 */
	public final class_304 field_1832 = key("sneak", 340);
	public final class_304 field_1867 = key("sprint", 341);

	private static class_304 key(String name, int code) {
		return new class_304("key." + name, class_3675.class_307.field_1668, code, "key.categories.movement");
	}
}

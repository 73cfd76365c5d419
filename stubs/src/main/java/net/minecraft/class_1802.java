// Stand-in for Minecraft 1.21.1's Items (class_1802): the items the mod and its hosts use.
package net.minecraft;

public final class class_1802 {
	public static final class_1792 field_8162 = register("air", "Air", 64);
	public static final class_1792 field_8106 = register("chest", "Chest", 64);
	public static final class_1792 field_8600 = register("stick", "Stick", 64);
	public static final class_1792 field_8145 = register("flint", "Flint", 64);
	public static final class_1792 field_8153 = register("feather", "Feather", 64);
	public static final class_1792 field_8276 = register("string", "String", 64);
	public static final class_1792 field_8687 = register("emerald", "Emerald", 64);
	public static final class_1792 field_8287 = register("experience_bottle", "Bottle o' Enchanting", 64);
	public static final class_1792 field_8371 = register("iron_sword", "Iron Sword", 1);

	private class_1802() {
	}

	/**
	 * Only these nine items exist here; the game's Items registers every vanilla item.
	 */
	private static class_1792 register(String path, String name, int maxCount) {
		return class_7923.field_41178.register(class_2960.method_60655("minecraft", path), new class_1792(name, maxCount));
	}
}

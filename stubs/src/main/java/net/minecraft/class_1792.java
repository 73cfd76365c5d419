// Stand-in for Minecraft 1.21.1's Item (class_1792): a display name and a maximum stack size.
package net.minecraft;

public final class class_1792 {
	private final String name;
	private final int maxCount;

	public class_1792(String name, int maxCount) {
		this.name = name;
		this.maxCount = maxCount;
	}

	public int method_7882() {
		return maxCount;
	}

	public class_2561 method_7848() {
		return class_2561.method_43470(name);
	}

	@Override
	public String toString() {
		return class_7923.field_41178.method_10221(this).method_12832();
	}
}

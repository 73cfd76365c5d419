// Stand-in for Minecraft 1.21.1's Block (class_2248): solid or not, with one state.
package net.minecraft;

public final class class_2248 {
	private final class_2680 defaultState;

	public class_2248(boolean solid) {
		defaultState = new class_2680(this, solid);
	}

	public class_2680 method_9564() {
		return defaultState;
	}
}

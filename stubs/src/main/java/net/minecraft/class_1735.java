// Stand-in for Minecraft 1.21.1's Slot (class_1735): holds one stack.
package net.minecraft;

public final class class_1735 {
	private class_1799 stack = class_1799.field_8037;

	public class_1799 method_7677() {
		return stack;
	}

	public boolean method_7681() {
		return !stack.method_7960();
	}

	public void method_7673(class_1799 stack) {
		this.stack = stack;
	}
}

// Stand-in for Minecraft 1.21.1's TradedItem (class_9306): an item and count an offer costs.
package net.minecraft;

public final class class_9306 {
	private final class_1792 item;
	private final int count;

	public class_9306(class_1792 item, int count) {
		this.item = item;
		this.count = count;
	}

	/**
	 * Checks the item only; the game also matches components.
	 */
	public boolean method_57552(class_1799 stack) {
		return stack.method_7909() == item;
	}

	class_1799 displayStack() {
		return new class_1799(item, count);
	}
}

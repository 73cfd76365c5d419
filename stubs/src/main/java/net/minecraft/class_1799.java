// Stand-in for Minecraft 1.21.1's ItemStack (class_1799): an item, a count and an optional custom name.
package net.minecraft;

import java.util.Objects;
import java.util.function.Predicate;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
	private final class_1792 item;
	private int count;
	private String customName;

	public class_1799(class_1792 item, int count) {
		this.item = item;
		this.count = count;
	}

	/** Host-side: the stack with a custom name, as a server menu names its icons. */
	public class_1799 named(String name) {
		customName = name;
		return this;
	}

	public boolean method_7960() {
		return item == class_1802.field_8162 || count <= 0;
	}

	public class_1792 method_7909() {
		return method_7960() ? class_1802.field_8162 : item;
	}

	public int method_7947() {
		return method_7960() ? 0 : count;
	}

	public void method_7933(int amount) {
		count += amount;
	}

	public void method_7934(int amount) {
		count -= amount;
	}

	public int method_7914() {
		return item.method_7882();
	}

	public class_2561 method_7964() {
		return customName != null ? class_2561.method_43470(customName) : item.method_7848();
	}

	public boolean method_41407(Predicate<class_6880<class_1792>> predicate) {
		return predicate.test(this::method_7909);
	}

	public class_1799 method_46651(int count) {
		return method_7960() ? field_8037 : new class_1799(item, count).named(customName);
	}

	public class_1799 method_7972() {
		return method_46651(count);
	}

	public static boolean method_31577(class_1799 left, class_1799 right) {
		// Only the item and the custom name are compared, while Minecraft compares all components.
		return left.method_7909() == right.method_7909() && Objects.equals(left.customName, right.customName);
	}

	@Override
	public String toString() {
		return method_7947() + " " + method_7909();
	}
}

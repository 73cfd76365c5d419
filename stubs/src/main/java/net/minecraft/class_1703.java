// Stand-in for Minecraft 1.21.1's ScreenHandler (class_1703): sync id, slots and cursor.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
	public final int field_7763;
	public final List<class_1735> field_7761 = new ArrayList<>();
	private final class_1799 cursor = class_1799.field_8037;

	protected class_1703(int syncId, int slots) {
		field_7763 = syncId;
		for (int slot = 0; slot < slots; slot++) field_7761.add(new class_1735());
	}

	public class_1735 method_7611(int index) {
		return field_7761.get(index);
	}

	/**
	 * Always empty here; Minecraft's cursor can hold a picked-up stack.
	 */
	public class_1799 method_34255() {
		return cursor;
	}

	public abstract void method_7593(int slot, int button, class_1713 action, class_1657 player);
}

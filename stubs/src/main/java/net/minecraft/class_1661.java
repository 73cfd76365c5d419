// Stand-in for Minecraft 1.21.1's PlayerInventory (class_1661): 36 main stacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_1661 {
	public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));

	public int method_5444() {
		return 99;
	}

	/** Host-side: how many of the stack's item would still fit. */
	public int roomFor(class_1799 stack) {
		int limit = Math.min(method_5444(), stack.method_7914());
		int room = 0;
		for (class_1799 present : field_7547) {
			room += present.method_7960() ? limit : class_1799.method_31577(present, stack) ? Math.max(0, limit - present.method_7947()) : 0;
		}
		return room;
	}

	/** Moves as much of the stack as fits, first onto like stacks, then into empty slots; false when some is left. */
	public boolean method_7394(class_1799 stack) {
		int limit = Math.min(method_5444(), stack.method_7914());
		for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
			for (int slot = 0; slot < field_7547.size() && !stack.method_7960(); slot++) {
				class_1799 present = field_7547.get(slot);
				// Slots are tried from index 0, whereas Minecraft first looks for a like stack in
				// the selected hotbar slot and the offhand.
				if (pass == 0 ? present.method_7960() || !class_1799.method_31577(present, stack) : !present.method_7960()) continue;
				if (present.method_7960()) field_7547.set(slot, present = stack.method_46651(0));
				int moved = Math.min(stack.method_7947(), limit - present.method_7947());
				if (moved <= 0) continue;
				present.method_7933(moved);
				stack.method_7934(moved);
			}
		}
		return stack.method_7960();
	}
}

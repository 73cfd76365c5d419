// Stand-in for Minecraft 1.21.1's Screen (class_437): title, children, init, keys, render and close.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_364, class_4068 {
	protected final class_2561 field_22785;
	private final List<class_364> children = new ArrayList<>();
	protected class_310 field_22787;
	protected class_327 field_22793;
	public int field_22789;
	public int field_22790;

	protected class_437(class_2561 title) {
		field_22785 = title;
	}

	public class_2561 method_25440() {
		return field_22785;
	}

	public final void method_25423(class_310 client, int width, int height) {
		field_22787 = client;
		field_22793 = client.field_1772;
		field_22789 = width;
		field_22790 = height;
		children.clear();
		method_25426();
	}

	protected void method_25426() {
	}

	public List<? extends class_364> method_25396() {
		return children;
	}

	protected <T extends class_364> T method_37063(T child) {
		children.add(child);
		return child;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Focused children come before escape here; the game's Screen handles escape first.
		for (class_364 child : children) {
			if (child.method_25370() && child.method_25404(keyCode, scanCode, modifiers)) return true;
		}
		if (keyCode == 256 /* escape */) {
			method_25419();
			return true;
		}
		return false;
	}

	/**
	 * No background is drawn, unlike the game's Screen.
	 */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_364 child : children) {
			if (child instanceof class_4068 drawable) drawable.method_25394(context, mouseX, mouseY, delta);
		}
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public void method_25432() {
	}
}

// Stand-in for Minecraft 1.21.1's DrawContext (class_332): records the strings drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_332 {
	public final List<String> drawn = new ArrayList<>();

	public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
		drawn.add(text);
		return x + textRenderer.method_1727(text);
	}

	public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
		drawn.add(text);
	}
}

// Stand-in for Minecraft 1.21.1's ClickableWidget (class_339): bounds, message and focus.
package net.minecraft;

/**
 * Unlike Minecraft's ClickableWidget, this stub keeps no visible or active flags and implements no
 * render, leaving drawing to each subclass.
 */
public abstract class class_339 implements class_364, class_4068, class_8021 {
	private int field_22760;
	private int field_22761;
	protected int field_22758;
	protected int field_22759;
	private class_2561 message;
	private boolean focused;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		field_22760 = x;
		field_22761 = y;
		field_22758 = width;
		field_22759 = height;
		this.message = message;
	}

	@Override
	public int method_46426() {
		return field_22760;
	}

	@Override
	public int method_46427() {
		return field_22761;
	}

	public class_2561 method_25369() {
		return message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	@Override
	public void method_25365(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean method_25370() {
		return focused;
	}
}

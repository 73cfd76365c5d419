// Stand-in for Minecraft 1.21.1's KeyBinding (class_304): counts the presses a host makes.
package net.minecraft;

public class class_304 {
	private final String translationKey;
	private final int code;
	private int timesPressed;
	private boolean pressed;

	/**
	 * type and category are dropped; the game's KeyBinding keeps both.
	 */
	public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
		this.translationKey = translationKey;
		this.code = code;
	}

	public boolean method_1436() {
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	/** A key going down is recorded on the client, so a host sees the movements made. */
	public void method_23481(boolean pressed) {
		if (pressed && !this.pressed && class_310.method_1551() != null) class_310.method_1551().record("press " + translationKey);
		this.pressed = pressed;
	}

	public boolean method_1434() {
		return pressed;
	}

	public boolean method_1417(int keyCode, int scanCode) {
		return keyCode == code;
	}

	public String method_1431() {
		return translationKey;
	}

	/** Host-side: the bound key's code. */
	public int keyCode() {
		return code;
	}

	/** Host-side: one press of the key outside any screen. */
	public void press() {
		timesPressed++;
	}
}

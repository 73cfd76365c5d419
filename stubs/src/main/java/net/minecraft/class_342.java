// Stand-in for Minecraft 1.21.1's TextFieldWidget (class_342): text up to a maximum length (32 by default).
package net.minecraft;

public class class_342 extends class_339 {
	private String text = "";
	private int maxLength = 32;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
		super(x, y, width, height, text);
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		method_1852(text);
	}

	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	public String method_1882() {
		return text;
	}

	/**
	 * Draws nothing; the game's field draws its box and text.
	 */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
	}
}

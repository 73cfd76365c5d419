// Stand-in for Minecraft 1.21.1's TextRenderer (class_327): every character is 6 wide.
package net.minecraft;

public final class class_327 {
	public int method_1727(String text) {
		return text.length() * 6;
	}
}

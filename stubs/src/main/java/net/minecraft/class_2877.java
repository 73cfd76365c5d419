// Stand-in for Minecraft 1.21.1's UpdateSignC2SPacket (class_2877).
package net.minecraft;

import java.util.Arrays;

public final class class_2877 implements class_2596 {
	private final class_2338 pos;
	private final String[] text;

	/**
	 * front is dropped, while the game's packet keeps it.
	 */
	public class_2877(class_2338 pos, boolean front, String line1, String line2, String line3, String line4) {
		this.pos = pos;
		text = new String[]{line1, line2, line3, line4};
	}

	@Override
	public String toString() {
		return "UpdateSign" + pos + Arrays.toString(text);
	}
}

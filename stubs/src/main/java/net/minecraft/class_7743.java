// Stand-in for Minecraft 1.21.1's AbstractSignEditScreen (class_7743): four lines, sent in an update packet when it is removed.
package net.minecraft;

public class class_7743 extends class_437 {
	private final class_2338 pos;
	/** Private in the game; the mod's access widener makes it accessible. */
	public final String[] field_40425;

	public class_7743(class_2338 pos, String[] lines) {
		super(class_2561.method_43470("Edit Sign Message"));
		this.pos = pos;
		field_40425 = lines.clone();
	}

	@Override
	public void method_25432() {
		// front is always true here; the game sends whichever side is being edited.
		field_22787.method_1562().method_52787(new class_2877(pos, true, field_40425[0], field_40425[1], field_40425[2], field_40425[3]));
	}
}

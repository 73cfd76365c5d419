// Stand-in for Minecraft 1.21.1's GenericContainerScreenHandler (class_1707): rows of nine slots; clicks go to the host.
package net.minecraft;

public final class class_1707 extends class_1703 {
	private final int rows;
	private final ClickHandler host;

	public class_1707(int syncId, int rows, ClickHandler host) {
		// Menu slots only; Minecraft's handler adds the player's 36 inventory slots.
		super(syncId, rows * 9);
		this.rows = rows;
		this.host = host;
	}

	public int method_17388() {
		return rows;
	}

	@Override
	public void method_7593(int slot, int button, class_1713 action, class_1657 player) {
		host.onClick(this, slot, action, player);
	}

	/** Host-side: what the server does with a click in the menu. */
	public interface ClickHandler {
		void onClick(class_1707 handler, int slot, class_1713 action, class_1657 player);
	}
}

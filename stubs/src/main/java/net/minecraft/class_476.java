// Stand-in for Minecraft 1.21.1's GenericContainerScreen (class_476): a titled chest menu.
package net.minecraft;

public final class class_476 extends class_437 {
	private final class_1707 handler;

	public class_476(class_1707 handler, class_2561 title) {
		super(title);
		this.handler = handler;
	}

	public class_1707 method_17577() {
		return handler;
	}

	@Override
	public void method_25419() {
		field_22787.field_1724.method_7346();
	}
}

// Stand-in for Minecraft 1.21.1's ClientPlayNetworkHandler (class_634): records what is sent; the host answers commands.
package net.minecraft;

import java.util.function.Consumer;

public final class class_634 {
	private final class_310 client;
	/** Host-side: the server's answer to a command. */
	public Consumer<String> commandHandler = command -> {
	};

	public class_634(class_310 client) {
		this.client = client;
	}

	public void method_45729(String message) {
		client.record("chat: " + message);
	}

	public void method_45730(String command) {
		client.record("command: " + command);
		commandHandler.accept(command);
	}

	public void method_52787(class_2596 packet) {
		client.record("packet: " + packet);
	}
}

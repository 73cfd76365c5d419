// Stand-in for Minecraft 1.21.1's MinecraftClient (class_310): one client whose host joins a world, ticks it and reads what happens.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import baritone.api.BaritoneAPI;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.Event;

public final class class_310 {
	private static class_310 instance;
	public class_746 field_1724;
	public class_638 field_1687;
	public class_636 field_1761;
	public class_437 field_1755;
	public final class_315 field_1690 = new class_315();
	public final class_327 field_1772 = new class_327();
	private class_634 networkHandler;
	/** Host-side: everything the mod sent or showed, in order. */
	public final List<String> events = new ArrayList<>();
	/** Host-side: told of each event as it happens. */
	public Consumer<String> eventListener = event -> {
	};

	/** A new game: Fabric's listeners and registered keys, and Baritone, start afresh. */
	public class_310() {
		instance = this;
		Event.clearAllListeners();
		KeyBindingHelper.REGISTERED.clear();
		BaritoneAPI.reset();
	}

	public static class_310 method_1551() {
		return instance;
	}

	/** Host-side: joins a world as the named player standing at the given position. */
	public class_746 join(class_638 world, String playerName, double x, double y, double z) {
		field_1687 = world;
		field_1724 = world.addEntity(new class_746(this, new GameProfile(java.util.UUID.randomUUID(), playerName), x, y, z));
		networkHandler = new class_634(this);
		field_1761 = new class_636(this);
		return field_1724;
	}

	/** Host-side: leaves the world, firing DISCONNECT. */
	public void disconnect() {
		class_634 handler = networkHandler;
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
		field_1724 = null;
		field_1687 = null;
		field_1761 = null;
		networkHandler = null;
		method_1507(null);
	}

	/** Host-side: one client tick, then one step of Baritone. */
	public void tick() {
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
		BaritoneAPI.getProvider().getPrimaryBaritone().tick(this);
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	public void method_1507(class_437 screen) {
		class_437 old = field_1755;
		// Null stays null here; with no world loaded, the game opens the title screen instead.
		field_1755 = screen;
		if (old != null) old.method_25432();
		// Every screen gets a fixed size of 400 by 300; the game passes the scaled window size.
		if (screen != null) screen.method_25423(this, 400, 300);
		if (old != screen) record("screen: " + (screen == null ? "none" : screen.method_25440().getString()));
	}

	/** Host-side: records one event. */
	public void record(String event) {
		events.add(event);
		eventListener.accept(event);
	}
}

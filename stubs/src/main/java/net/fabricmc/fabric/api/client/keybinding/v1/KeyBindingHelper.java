// Stand-in for Fabric API's key binding registry; the host reads the registered keys.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
	public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

	private KeyBindingHelper() {
	}

	public static class_304 registerKeyBinding(class_304 keyBinding) {
		// Accepts a repeated id, which Fabric API rejects.
		REGISTERED.add(keyBinding);
		return keyBinding;
	}
}

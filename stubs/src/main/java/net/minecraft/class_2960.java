// Stand-in for Minecraft 1.21.1's Identifier (class_2960): namespace:path.
package net.minecraft;

public record class_2960(String namespace, String path) {
	public static class_2960 method_60655(String namespace, String path) {
		return new class_2960(namespace, path);
	}

	/** Null when the text is no valid identifier; the namespace defaults to minecraft. */
	public static class_2960 method_12829(String id) {
		int colon = id.indexOf(':');
		// A leading colon gives null here; the game reads ":x" as minecraft:x.
		String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
		String path = id.substring(colon + 1);
		return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new class_2960(namespace, path) : null;
	}

	public String method_12832() {
		return path;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}

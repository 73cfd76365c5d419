// Stand-in for Minecraft 1.21.1's Widget (class_8021): its position.
package net.minecraft;

public interface class_8021 {
	int method_46426();

	int method_46427();
}

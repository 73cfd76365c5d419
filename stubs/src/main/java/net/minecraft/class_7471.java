// Stand-in for Minecraft 1.21.1's SignedMessage (class_7471): only its signed content.
package net.minecraft;

public record class_7471(String signedContent) {
	public String method_44862() {
		return signedContent;
	}
}

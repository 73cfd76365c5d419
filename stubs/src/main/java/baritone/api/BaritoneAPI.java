// Stand-in for the Baritone API's entry point: the settings and the primary baritone.
package baritone.api;

public final class BaritoneAPI {
	private static Settings settings = new Settings();
	private static IBaritone primary = new IBaritone();

	private BaritoneAPI() {
	}

	public static Settings getSettings() {
		return settings;
	}

	public static IBaritoneProvider getProvider() {
		return () -> primary;
	}

	/** Host-side: a new game gets Baritone's defaults and an idle baritone. */
	public static void reset() {
		settings = new Settings();
		primary = new IBaritone();
	}
}

// Stand-in for the Baritone API's settings, with Baritone's defaults for the ones the mod changes.
package baritone.api;

public final class Settings {
	public final Setting<Boolean> allowBreak = new Setting<>(true);
	public final Setting<Boolean> allowPlace = new Setting<>(true);
	public final Setting<Boolean> allowParkour = new Setting<>(false);
	public final Setting<Boolean> allowParkourAscend = new Setting<>(true);
	public final Setting<Boolean> allowParkourPlace = new Setting<>(false);
	public final Setting<Boolean> allowSprint = new Setting<>(true);
	public final Setting<Boolean> assumeWalkOnLava = new Setting<>(false);
	public final Setting<Double> jumpPenalty = new Setting<>(2.0D);

	public static final class Setting<T> {
		public T value;

		Setting(T value) {
			this.value = value;
		}
	}
}

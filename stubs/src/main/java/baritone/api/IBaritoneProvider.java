// Stand-in for the Baritone API's provider of the primary baritone.
package baritone.api;

public interface IBaritoneProvider {
	IBaritone getPrimaryBaritone();
}

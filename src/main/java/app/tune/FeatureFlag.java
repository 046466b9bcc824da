/*
 * Maps each feature to the bit position that isFeatureSupported shifts by.
 */
package app.tune;

/**
 * Features the bike announces in its tune init reply, each a bit of the first init parameter.
 */
public enum FeatureFlag {

	FITNESS(0);

	public final int bit;

	FeatureFlag(int bit) {
		this.bit = bit;
	}
}

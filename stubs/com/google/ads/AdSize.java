// Stand-in for the ad SDK, which is not served here: only the members the reader uses.
package com.google.ads;

/** The older banner sizes; the reader picks one but places its banner with the newer AdSize. */
public final class AdSize {
	/**
	 * Holds no width or height, unlike the SDK's AdSize.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize IAB_BANNER = new AdSize();

	private AdSize() {
	}
}

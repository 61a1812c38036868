// Stand-in for the ad SDK, which is not served here: only the members the reader uses.
package com.google.android.gms.ads;

/** A banner's size in dp. */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height;

	/**
	 * Private here; the SDK's constructor is public.
	 */
	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

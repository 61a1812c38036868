// Stand-in for the ad SDK, which is not served here: only the members the reader uses.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** The devices that are to get test ads. */
public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	final List<String> testDevices;

	private AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			// The request holds only test device ids, unlike the SDK's.
			return new AdRequest(new ArrayList<String>(testDevices));
		}
	}
}

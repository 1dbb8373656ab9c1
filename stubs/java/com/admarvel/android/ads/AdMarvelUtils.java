// Stand-in for the AdMarvel ad SDK's utilities: the ad network and failure reason types its callbacks
// name.
package com.admarvel.android.ads;

public class AdMarvelUtils {

	public enum SDKAdNetwork {
		ADMARVEL
	}

	public enum ErrorReason {
		NO_AD_FOUND
	}
}

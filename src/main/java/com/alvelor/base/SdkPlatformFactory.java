package com.alvelor.base;

import com.alvelor.game.EYSdkPlatform;

/**
 * Creates the SDK platform named by the manifest's EY_OPERATOR_TYPE.
 */
public class SdkPlatformFactory {

	private static SdkPlatformFactory sInstance = null;

	/**
	 * Made on first call; every caller then shares the one factory.
	 */
	public static SdkPlatformFactory getSingleton() {
		if (sInstance == null) {
			sInstance = new SdkPlatformFactory();
		}
		return sInstance;
	}

	/* "uc" is the only channel this package holds; another type gives null */
	public ISdkPlatform createSdkPlatform(String strType) {
		// Case is ignored, so "UC" also gives the platform.
		if ("uc".equalsIgnoreCase(strType)) {
			return new EYSdkPlatform();
		}
		return null;
	}
}

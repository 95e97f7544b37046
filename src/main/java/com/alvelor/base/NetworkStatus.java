/*
 * Reports whether the device is connected and, if it is, whether over Wi-Fi or another network, as
 * an enum that carries the int 0, 1 or 2.
 */
package com.alvelor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the kind of the active network: none, Wi-Fi or mobile.
 */
public class NetworkStatus {

	public enum EYNetType {
		EY_NONE(0), EY_WIFI(1), EY_MOBILE(2);

		private final int mValue;

		EYNetType(int nValue) {
			mValue = nValue;
		}

		public int value() {
			return mValue;
		}
	}

	private Context mContext = null;

	public NetworkStatus(Context ctx) {
		mContext = ctx;
	}

	public EYNetType getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as none. Any connected type other
		// than Wi-Fi counts as mobile.
		if (info == null || !info.isConnected()) {
			return EYNetType.EY_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? EYNetType.EY_WIFI : EYNetType.EY_MOBILE;
	}
}

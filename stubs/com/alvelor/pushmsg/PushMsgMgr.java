/*
 * Stand-in for the game's adapter to its push service, which this build can't have: the
 * lifecycle calls do nothing.
 */
package com.alvelor.pushmsg;

public class PushMsgMgr {

	private static PushMsgMgr sInstance = null;

	public static PushMsgMgr GetSingleton() {
		if (sInstance == null) {
			sInstance = new PushMsgMgr();
		}
		return sInstance;
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}
}

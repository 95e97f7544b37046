package com.alvelor.game;

import android.content.Intent;

/**
 * Claims activity results and the back key for its own web pages; the game opens none, so it
 * claims nothing.
 */
public class WebviewMgr {

	private static WebviewMgr sInstance = null;

	public static WebviewMgr GetSingleton() {
		if (sInstance == null) {
			sInstance = new WebviewMgr();
		}
		return sInstance;
	}

	/**
	 * false leaves the result to the caller's own handling.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * false lets the back key go on to the caller's own handling.
	 */
	public boolean onBackPressed() {
		return false;
	}
}

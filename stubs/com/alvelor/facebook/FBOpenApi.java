/*
 * Stand-in for the game's adapter to Facebook's SDK, which this build can't have: the lifecycle
 * calls do nothing and there is no deferred app link.
 */
package com.alvelor.facebook;

import android.app.Activity;
import android.content.Intent;

public class FBOpenApi {

	private static FBOpenApi sInstance = null;

	public static FBOpenApi getInstance() {
		if (sInstance == null) {
			sInstance = new FBOpenApi();
		}
		return sInstance;
	}

	public String AppLinksCallback(Activity activity) {
		return "";
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Stand-in for the game's adapter to Google Play services, which this build can't have: the
 * lifecycle calls do nothing.
 */
package com.alvelor.google;

import android.content.Intent;
import android.os.Bundle;

public class GoogleOpenApi {

	private static GoogleOpenApi sInstance = null;

	public static GoogleOpenApi getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleOpenApi();
		}
		return sInstance;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

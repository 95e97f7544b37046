package com.alvelor.base;

import android.app.Activity;

/**
 * Checks for a newer package of the game and leads the player to it.
 */
public interface IPackageUpdate {
	/**
	 * UpdateManager always answers true once it has handed Info on to the store-opening call.
	 */
	public boolean checkUpdate(String Info, Activity ctx);
}

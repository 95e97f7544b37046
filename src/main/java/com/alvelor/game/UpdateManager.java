package com.alvelor.game;

import android.app.Activity;

import com.alvelor.base.IPackageUpdate;

import org.cocos2dx.lua.AppActivity;

/**
 * Sends the player to this package's store page for the update.
 */
public class UpdateManager implements IPackageUpdate {

	private AppActivity mActivity = null;

	public UpdateManager(AppActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean checkUpdate(String Info, Activity ctx) {
		// Opening the store is left to the SDK platform. The true result does not depend on
		// whether a store app answered.
		mActivity.GetSdkPlatform().OpenMarket(Info, ctx);
		return true;
	}
}

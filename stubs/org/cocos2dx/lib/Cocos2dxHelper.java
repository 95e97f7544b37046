/*
 * Stand-in for the cocos2d-x engine's Java helper, which this build does not have: the resource
 * and document paths under the app's files folder, and the platform id handed to the engine's
 * native side, recorded as RelayNative records the native library's calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import com.alvelor.impt.RelayNative;

import java.io.File;

public class Cocos2dxHelper {

	private static boolean sUseExternalStorage = false;
	private static String sPackageName = "";
	private static String sAssetPath = "";
	private static String sDocPath = "";

	public static void initResPath(Activity activity) {
		sPackageName = activity.getPackageName();
		File base = sUseExternalStorage ? activity.getExternalFilesDir(null) : activity.getFilesDir();
		sAssetPath = base.getPath() + "/res/";
		sDocPath = base.getPath() + "/doc";
	}

	public static String getExternalAssetPath() {
		return sAssetPath;
	}

	public static String getExternalDocPath() {
		return sDocPath;
	}

	/* the engine's native side reads the operator's files from there; nothing here does */
	public static void setExternalOperatorPath(String strPath) {
	}

	/* false unless a test sets it */
	public static boolean isUseExternalStorage() {
		return sUseExternalStorage;
	}

	public static void setUseExternalStorage(boolean bUse) {
		sUseExternalStorage = bUse;
	}

	public static String getCocos2dxPackageName() {
		return sPackageName;
	}

	public static void nativeSetPlatfromId(String strId) {
		RelayNative.record("nativeSetPlatfromId", strId);
	}
}

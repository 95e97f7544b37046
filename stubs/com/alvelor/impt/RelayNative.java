/*
 * Stand-in for the game's native library (C++ and Lua on the engine, reached through JNI), which
 * this build does not have. Each call is recorded as one line "Name arg arg..." in RECORD and
 * logged; DecryptFile and DecryptData decrypt nothing and hand the text back unchanged.
 */
package com.alvelor.impt;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RelayNative {

	/* what the native side was told, one line a call */
	public static final List<String> RECORD = new ArrayList<String>();

	public static synchronized void record(String strName, Object... args) {
		StringBuilder sb = new StringBuilder(strName);
		for (Object arg : args) {
			sb.append(' ').append(arg);
		}
		RECORD.add(sb.toString());
		Log.i("RelayNative", sb.toString());
	}

	public static void LogMsg(String strMsg) { record("LogMsg", strMsg); }
	public static void OnLogin(int nCode, String strMsg) { record("OnLogin", nCode, strMsg); }
	public static void OnLogout() { record("OnLogout"); }
	public static void OnPay(String strMsg) { record("OnPay", strMsg); }
	public static void doExit() { record("doExit"); }
	public static void GetPicRst(String strPath) { record("GetPicRst", strPath); }
	public static void GetCrashReportFd(Integer nServerFd, Integer nClientFd) { record("GetCrashReportFd", nServerFd, nClientFd); }
	public static void InitCrashReport(String strDir, String strDocDir, Integer nServerFd, Integer nClientFd) {
		record("InitCrashReport", strDir, strDocDir, nServerFd, nClientFd);
	}
	public static void InitUninstallMonitor(String strPackage, String strUrl, String strUserSerial) {
		record("InitUninstallMonitor", strPackage, strUrl, strUserSerial);
	}
	public static void SetDefaultAlphaPixelFormat(int nTotalMem, int nAvailMem) { record("SetDefaultAlphaPixelFormat", nTotalMem, nAvailMem); }
	public static void setActivityMain(Activity activity) { record("setActivityMain", activity.getClass().getName()); }
	public static void doClearBackground(String strDelay) { record("doClearBackground", strDelay); }
	public static void OnMemoryLow() { record("OnMemoryLow"); }
	public static void OnNetworkStatusChanged(int nCurType, int nLastType) { record("OnNetworkStatusChanged", nCurType, nLastType); }
	public static void OnAvaliableStorageSize(int nSize) { record("OnAvaliableStorageSize", nSize); }
	public static void OnKeyboardShow(boolean bShow, int nHeight) { record("OnKeyboardShow", bShow, nHeight); }
	public static void GetDeviceIdRst(String strId) { record("GetDeviceIdRst", strId); }
	public static void GetWiFiIdRst(String strId) { record("GetWiFiIdRst", strId); }
	public static void GetWiFiIdExRst(String strId) { record("GetWiFiIdExRst", strId); }
	public static void GetAndroidIdRst(String strId) { record("GetAndroidIdRst", strId); }
	public static void GetAndUniqueIdRst(String strId) { record("GetAndUniqueIdRst", strId); }

	/* 不解密: a relative path is read under the asset path; "" when there is no file */
	public static String DecryptFile(String strPath) {
		record("DecryptFile", strPath);
		File file = new File(strPath);
		if (!file.isAbsolute()) {
			file = new File(Cocos2dxHelper.getExternalAssetPath(), strPath);
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	public static String DecryptData(byte[] data) {
		record("DecryptData", data.length);
		return new String(data, StandardCharsets.UTF_8);
	}
}

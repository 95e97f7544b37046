/*
 * Provides the shared base for per-platform SDK adapters. Subclasses implement login and override
 * the empty lifecycle, account and ads hooks, while this class parses JSON strings from the game
 * into PayInfo and LoginInfo records and forwards results to native code through RelayNative's
 * static callbacks. initSDK must run first, since it stores the activity in the static sContext
 * and creates the function-name set and both records. pay rebuilds mPayDescInfo on each call,
 * loginComplete overwrites every LoginInfo field with a value or a default, and sendPlayerInfo
 * merges only the keys present in its nested data object. Update checks are handed to the
 * package-update object held by AppActivity.
 */
package com.alvelor.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alvelor.impt.RelayNative;

import java.util.HashSet;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPackageUpdate through checkUpdate, which passes the request on rather than handling
 * it here.
 */
public abstract class ISdkPlatform implements IPackageUpdate {

	/**
	 * Static, so one value is shared by every instance; it is null until initSDK sets it.
	 */
	public static Activity sContext = null;

	/**
	 * Used as the log tag by sendPlayerInfo.
	 */
	private String TAG = ISdkPlatform.class.getSimpleName();
	/**
	 * Replaced by a fresh PayInfo in initSDK and in each pay call, so read it after pay returns
	 * rather than holding an older reference.
	 */
	protected PayInfo mPayDescInfo = null;
	protected LoginInfo mLoginInfo = null;
	/**
	 * Names of optional functions a platform supports; created empty by initSDK and read by
	 * checkSdkFunc.
	 */
	protected HashSet<String> msetSdkFunc = null;

	/**
	 * Non-static inner class with a private constructor, so only ISdkPlatform code creates
	 * instances; a new instance has every field null until pay assigns it or Reset runs.
	 */
	public class PayInfo {
		public String strOrderId;
		public String strServerId;
		public String strGoodsId;
		public String strGoodsCount;
		public String strGoodsPrice;
		public String strGoodName;
		public String strGoodsDiscount;
		public String strAccountId;
		public String strServerName;
		public String strUserName;
		public String strUserLevel;
		public String strOperaterOrderId;
		public String strGoodsType;
		public String strCurrencyCount;
		public String strUrlParams;
		public String strOperatorId;
		public String strGiftType;

		private PayInfo() {
		}

		/**
		 * Sets all 17 fields to the empty string, the same value pay uses for absent keys.
		 */
		public void Reset() {
			strOrderId = "";
			strServerId = "";
			strGoodsId = "";
			strGoodsCount = "";
			strGoodsPrice = "";
			strGoodName = "";
			strGoodsDiscount = "";
			strAccountId = "";
			strServerName = "";
			strUserName = "";
			strUserLevel = "";
			strOperaterOrderId = "";
			strGoodsType = "";
			strCurrencyCount = "";
			strUrlParams = "";
			strOperatorId = "";
			strGiftType = "";
		}
	}

	/**
	 * Filled by loginComplete, which sets every field, and updated by sendPlayerInfo, which
	 * changes only the fields present in its input.
	 */
	public class LoginInfo {
		public long lTime;
		public String strServerId;
		public String strServerName;
		public String strUserName;
		public String strAccountId;
		public boolean bIsFirstLogin;
		public String strUserLevel;
		public String strVipLevel;
		public String strGold;
		public String strUnionName;

		private LoginInfo() {
		}
	}

	public static class SdkFuncTypes {
		/**
		 * A function name of the kind checkSdkFunc looks up in msetSdkFunc.
		 */
		public static String COMBINE_LOGIN_COMPLETE_PARAM = "combineLoginCompParam";
	}

	public abstract int login(String info);



	/**
	 * Static bridges, callable from any subclass or callback, that forward SDK results straight to
	 * native code.
	 */
	public static void onLogin(int code, String msg) {
		RelayNative.OnLogin(code, msg);
	}

	public static void onLogout() {
		RelayNative.OnLogout();
	}

	public static void onPay(String msg) {
		RelayNative.OnPay(msg);
	}

	public static void onExit() {
		RelayNative.doExit();
	}

	/**
	 * Reads a named SDK configuration value through the AppActivity singleton, so that instance
	 * must exist before this is called.
	 */
	public static String GetItemFromSdkConfig(String name) {
		return AppActivity.GetInstance().GetItemFromSdkConfig(name);
	}

	/* 公共接口,所有平台可复用 */
	public void initSDK(Activity ctPakage, String appid, Bundle savedInstanceState) {
		// Overwrites the static context, so the most recent initSDK call wins across all
		// instances.
		sContext = ctPakage;
		// Recreating the set drops any function names registered earlier.
		msetSdkFunc = new HashSet<String>();
		mLoginInfo = new LoginInfo();
		mPayDescInfo = new PayInfo();
	}

	public int pay(String info) {
		int nCode = 0;
		// A new record on each call, so nothing from the previous order carries over; fields not
		// reached before a parse error stay null.
		mPayDescInfo = new PayInfo();
		try {
			JSONObject jsonObj = new JSONObject(info);

			// Each absent key becomes the empty string rather than null. Example: {"orderId":"A1"}
			// gives strOrderId "A1" and every other field "".
			mPayDescInfo.strOrderId = jsonObj.has("orderId") ? jsonObj
					.getString("orderId") : "";
			mPayDescInfo.strServerId = jsonObj.has("serverId") ? jsonObj
					.getString("serverId") : "";
			mPayDescInfo.strGoodsId = jsonObj.has("goodsId") ? jsonObj
					.getString("goodsId") : "";
			mPayDescInfo.strGoodsCount = jsonObj.has("goodsCount") ? jsonObj
					.getString("goodsCount") : "";
			mPayDescInfo.strGoodsPrice = jsonObj.has("goodsPrice") ? jsonObj
					.getString("goodsPrice") : "";
			mPayDescInfo.strGoodName = jsonObj.has("goodsName") ? jsonObj
					.getString("goodsName") : "";
			mPayDescInfo.strGoodsDiscount = jsonObj.has("goodsDiscount") ? jsonObj
					.getString("goodsDiscount") : "";
			mPayDescInfo.strAccountId = jsonObj.has("accountId") ? jsonObj
					.getString("accountId") : "";
			mPayDescInfo.strServerName = jsonObj.has("serverName") ? jsonObj
					.getString("serverName") : "";
			mPayDescInfo.strUserName = jsonObj.has("userName") ? jsonObj
					.getString("userName") : "";
			mPayDescInfo.strUserLevel = jsonObj.has("userLevel") ? jsonObj
					.getString("userLevel") : "";
			mPayDescInfo.strOperaterOrderId = jsonObj.has("operaterOrderId") ? jsonObj
					.getString("operaterOrderId") : "";
			mPayDescInfo.strGoodsType = jsonObj.has("goodsType") ? jsonObj
					.getString("goodsType") : "";
			mPayDescInfo.strCurrencyCount = jsonObj.has("currencyCount") ? jsonObj
					.getString("currencyCount") : "";
			mPayDescInfo.strUrlParams = jsonObj.has("urlParams") ? jsonObj
					.getString("urlParams") : "";
			mPayDescInfo.strOperatorId = jsonObj.has("operatorId") ? jsonObj
					.getString("operatorId") : "";
			mPayDescInfo.strGiftType = jsonObj.has("giftType") ? jsonObj
					.getString("giftType") : "";
		} catch (JSONException e) {
			String strMsg = String.format("Parse pay param failed!\n %s",
					e.getLocalizedMessage());
			RelayNative.LogMsg(strMsg);
			e.printStackTrace();
			// -1 tells the caller parsing failed; 0 means every field was read. This base method
			// only parses and starts no payment.
			nCode = -1;
		}

		return nCode;
	}

	public int logout() {
		// Same effect as the static onLogout, and always reports success.
		RelayNative.OnLogout();
		return 0;
	}

	/*
	 * strData 格式 { "registerTime":"注册时间", //(String)角色注册建立时间
	 * "serverId":"服务器id", //(String)平台通用的游戏服id
	 * "serverName":"服务器名称", //(String)中文服名称 "playerName":"角色名", //(String)角色名
	 * 游戏中展示的唯一 "accountId": "账户id", //(String)角色唯一id "isFirstLogin":true //(boolean)是否首次登录
	 * "playerLevel": //(String) 角色等级 "vip": //(String)vip等级 "allGold": //(String)总元宝
	 * "unionName": //(String)联盟名称，无联盟则为空 }
	 */
	public void loginComplete(String strData) {
		// Covers calls made before initSDK has created the record.
		if (mLoginInfo == null) {
			mLoginInfo = new LoginInfo();
		}

		try {
			JSONObject jsonobj = new JSONObject(strData);
			// A missing registerTime becomes 0; a present but non-numeric value makes Long.valueOf
			// throw NumberFormatException, which the handler below logs as a parse error.
			mLoginInfo.lTime = Long.valueOf(jsonobj.has("registerTime") ? jsonobj
					.getString("registerTime") : "0");
			// Unlike sendPlayerInfo, every absent key resets its field to a default, so a sparse
			// payload clears values set earlier; vip and allGold default to "0", the other strings
			// to "".
			mLoginInfo.strServerId = jsonobj.has("serverId") ? jsonobj
					.getString("serverId") : "";
			mLoginInfo.strServerName = jsonobj.has("serverName") ? jsonobj
					.getString("serverName") : "";
			mLoginInfo.strUserName = jsonobj.has("playerName") ? jsonobj
					.getString("playerName") : "";
			mLoginInfo.strAccountId = jsonobj.has("accountId") ? jsonobj
					.getString("accountId") : "";
			// If isFirstLogin cannot be read as a boolean, JSONException is thrown here and the
			// fields after this one keep their earlier values.
			mLoginInfo.bIsFirstLogin = jsonobj.has("isFirstLogin") ? jsonobj
					.getBoolean("isFirstLogin") : false;
			mLoginInfo.strUserLevel = jsonobj.has("playerLevel") ? jsonobj
					.getString("playerLevel") : "";
			mLoginInfo.strVipLevel = jsonobj.has("vip") ? jsonobj
					.getString("vip") : "0";
			mLoginInfo.strGold = jsonobj.has("allGold") ? jsonobj
					.getString("allGold") : "0";
			mLoginInfo.strUnionName = jsonobj.has("unionName") ? jsonobj
					.getString("unionName") : "";
		} catch (JSONException | NumberFormatException e) {
			String strMsg = String.format(
					"Parse loginComplete param error:%s\n%s", strData,
					e.getLocalizedMessage());
			RelayNative.LogMsg(strMsg);
			e.printStackTrace();
		}
	}

	/**
	 * Base version does nothing and returns 0.
	 */
	public int enter(String param) {
		return 0;
	}

	/* 供子类覆盖 */
	public boolean onActivityCreate(Activity aActivity, Bundle savedInstanceState) {
		// Default hooks below do nothing or return a fixed value until a subclass overrides them.
		return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onRestart() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void attachBaseContext(Context newBase) {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public boolean doExit() {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public static String getProxyId() {
		return proxyId;
	}

	/**
	 * Public, mutable and static, so one value is shared by all instances and read through
	 * getProxyId.
	 */
	public static String proxyId = "100001";

	public void sendPlayerInfo(String info) {
		// Logs the raw payload before any parsing.
		Log.d(TAG,info);
		if (null == mLoginInfo) {
			mLoginInfo = new LoginInfo();
		}
		try {
			JSONObject jsonObject = new JSONObject(info);
			// The fields sit under a nested data object; without it getJSONObject throws and no
			// field changes.
			JSONObject jsonData = jsonObject.getJSONObject("data");
			// Each field keeps its current value when its key is absent, so this merges updates.
			// Example: {"data":{"level":"12"}} changes only strUserLevel. The keys here are name
			// and level, not playerName and playerLevel as in loginComplete, and bIsFirstLogin is
			// never touched.
			mLoginInfo.lTime = jsonData.has("registerTime") ? Long
					.valueOf(jsonData.getString("registerTime")) : mLoginInfo.lTime;
			mLoginInfo.strServerId = jsonData.has("serverId") ? jsonData
					.getString("serverId") : mLoginInfo.strServerId;
			mLoginInfo.strServerName = jsonData.has("serverName") ? jsonData
					.getString("serverName") : mLoginInfo.strServerName;
			mLoginInfo.strUserName = jsonData.has("name") ? jsonData.getString("name") : mLoginInfo.strUserName;
			mLoginInfo.strAccountId = jsonData.has("accountId") ? jsonData.getString("accountId") : mLoginInfo.strAccountId;
			mLoginInfo.strUserLevel = jsonData.has("level") ? jsonData.getString("level") : mLoginInfo.strUserLevel;
			mLoginInfo.strVipLevel  = jsonData.has("vip") ? jsonData.getString("vip") : mLoginInfo.strVipLevel;
			mLoginInfo.strGold = jsonData.has("allGold") ? jsonData
					.getString("allGold") : mLoginInfo.strGold;
			mLoginInfo.strUnionName = jsonData.has("unionName") ? jsonData
					.getString("unionName") : mLoginInfo.strUnionName;
		} catch (JSONException | NumberFormatException e) {
			String strMsg = String.format(
					"Parse sendPlayerInfo param error:%s\n%s", info,
					e.getLocalizedMessage());
			RelayNative.LogMsg(strMsg);
			e.printStackTrace();
		}
	}

	public void bindAccount(String param) {
	}

	public void delAccount(String param) {
	}

	public void queryServerLst(String param) {

	}

	public void popAdvert(String param) {
	}

	public boolean checkSdkFunc(String strfunc) {
		// Null and empty names return false before the set is read; any other name needs initSDK
		// to have run, because the set is null until then.
		if (null == strfunc || strfunc.equals("")) {
			return false;
		}
		return msetSdkFunc.contains(strfunc);
	}

	/* 广告处理 */
	public void adsInit(Activity aActivity, String strInfo, Bundle savedInstanceState) {
	}
	public void adsActive(Activity Act, String strInfo) {

	}

	@Override
	public boolean checkUpdate(String Info, Activity ctx) {

		// Passes Info on with the AppActivity instance in place of ctx, and reports true whatever
		// the update check does.
		AppActivity.GetInstance().GetPackageUpdate().checkUpdate(Info, AppActivity.GetInstance());
		return true;
	}
	public void OpenMarket(String Info, Activity ctx)
	{
			// Tries the store app's market URI first; if no activity can handle it, falls back to
			// the store's web page.
			final String appPackageName = ctx.getPackageName();
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);

			try {
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
	}
	/**
	 * Empty receiver hook for subclasses to override.
	 */
	public void onReceive(Context Act, Intent intent)
	{

	}

}

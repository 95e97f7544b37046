/*
 * Drives the platform held by the launched AppActivity. UCGameSdk.defaultSdk() is the SDK object
 * here: its fields record what it is given, and queueAnswer sets its reply to the next call of a
 * method. RelayNative.RECORD collects each message sent toward native code as a line of text, and
 * last() reads the newest one. The tests check init, login, role reporting, pay, logout, the back
 * key, the user center and the market link, including what happens when the SDK answers with a
 * failure code.
 */
package com.alvelor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import com.alvelor.game.R;
import com.alvelor.impt.RelayNative;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The UC channel's calls, made as native code makes them on the platform the program created.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPlatformTest {

	/**
	 * cpId comes as a string and gameId as a number; the init test expects both to be read as
	 * ints, and sandbox true to select debug logging.
	 */
	private static final String CONFIG = "{\"cpId\":\"123\",\"gameId\":456,\"notifyUrl\":\"https://notify.example/uc\",\"sandbox\":true}";
	/**
	 * registerTime 1500000 is expected to reach the SDK as roleCTime 1500, divided by 1000, and
	 * serverId "7" as the int zoneId 7.
	 */
	private static final String ROLE = "{\"registerTime\":\"1500000\",\"serverId\":\"7\",\"serverName\":\"S7\","
			+ "\"playerName\":\"Li\",\"accountId\":\"1001\",\"isFirstLogin\":true,\"playerLevel\":\"12\"}";

	private AppActivity mActivity;
	private ISdkPlatform mPlatform;
	private UCGameSdk mSdk;

	@Before
	public void setUp() throws Exception {
		mActivity = Launcher.launch();
		mPlatform = AppActivity.GetInstance().GetSdkPlatform();
		mSdk = UCGameSdk.defaultSdk();
		// Drops the messages from the launch, so each test sees only its own.
		RelayNative.RECORD.clear();
	}

	private static void idle() {
		// Runs the work posted to the main looper before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String last() {
		return RelayNative.RECORD.get(RelayNative.RECORD.size() - 1);
	}

	private void login() {
		// Init runs first, then a login with an empty argument; tests that need a session start
		// here.
		mPlatform.initSDK(mActivity, CONFIG, null);
		mPlatform.login("");
	}

	@Test
	public void initHandsTheSdkTheGameParams() {
		mPlatform.initSDK(mActivity, CONFIG, null);
		assertEquals(123, mSdk.mGameParams.getCpId());
		assertEquals(456, mSdk.mGameParams.getGameId());
		// serverId is absent from CONFIG and stays 0.
		assertEquals(0, mSdk.mGameParams.getServerId());
		assertEquals(UCOrientation.PORTRAIT, mSdk.mGameParams.getOrientation());
		assertEquals(UCLogLevel.DEBUG, mSdk.mLogLevel);
		assertTrue(mSdk.mDebugMode);
		// enter answers 0 once init has succeeded; without init, or after a failed init, it
		// answers -1.
		assertEquals(0, mPlatform.enter("{\"code\":\"center\"}"));
	}

	@Test
	public void initOutsideSandboxLogsWarnings() {
		mPlatform.initSDK(mActivity, "{\"cpId\":1,\"gameId\":2}", null);
		assertEquals(UCLogLevel.WARN, mSdk.mLogLevel);
		assertFalse(mSdk.mDebugMode);
	}

	@Test
	public void failedInitShowsBlockingDialogThatExits() {
		// -100 makes the next initSdk call fail.
		mSdk.queueAnswer("initSdk", -100);
		mPlatform.initSDK(mActivity, CONFIG, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(mActivity.getString(R.string.eyu_game_tip), shadowOf(dialog).getTitle().toString());
		assertEquals("初始化失败！", shadowOf(dialog).getMessage().toString());
		// After the failed init the platform is unusable, and enter answers -1.
		assertEquals(-1, mPlatform.enter("{\"code\":\"center\"}"));
		// The dialog's negative button exits the game, recorded as doExit, and the init failure is
		// logged.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("doExit", last());
		assertTrue(RelayNative.RECORD.contains("LogMsg sdk init fail"));
	}

	@Test
	public void loginRelaysSessionAndShowsFloatButton() throws Exception {
		login();
		// On success the game gets code 0 and a JSON whose getUid object carries the session id.
		assertEquals("OnLogin 0 " + new JSONObject().put("getUid", new JSONObject().put("sid", mSdk.getSid())), last());
		assertFalse(mSdk.getSid().isEmpty());
		assertTrue(mSdk.mFloatButtonShown);
	}

	@Test
	public void loginFailureIsRelayedOnlyBeforeALogin() {
		// The first login fails with -600, and this is relayed as OnLogin -1 with empty data.
		mSdk.queueAnswer("login", -600);
		login();
		assertEquals("OnLogin -1 ", last());

		// Once a login has succeeded, a later failing login relays nothing, so the newest relay is
		// still the success.
		mPlatform.login("");
		mSdk.queueAnswer("login", -600);
		mPlatform.login("");
		assertTrue(last().startsWith("OnLogin 0 "));
	}

	@Test
	public void roleInfoFillsLoginInfoAndIsSubmitted() throws Exception {
		// loginComplete fills mLoginInfo from the role JSON even without init; fields the JSON
		// lacks get defaults: vip and gold "0", union name empty.
		mPlatform.loginComplete(ROLE);
		ISdkPlatform.LoginInfo info = mPlatform.mLoginInfo;
		assertEquals("0", info.strVipLevel);
		assertEquals("0", info.strGold);
		assertEquals("", info.strUnionName);
		assertTrue(info.bIsFirstLogin);
		// The role is submitted through the SDK's extend call as loginGameRole.
		assertEquals("loginGameRole", mSdk.mExtendType);
		assertEquals("{\"roleId\":\"1001\",\"roleName\":\"Li\",\"roleLevel\":\"12\",\"zoneId\":7,"
				+ "\"zoneName\":\"S7\",\"roleCTime\":1500}", mSdk.mExtendData.toString());

		// sendPlayerInfo reads name, level and vip from a data object and keeps server and
		// registration time from loginComplete, then submits the role again.
		mPlatform.sendPlayerInfo("{\"data\":{\"name\":\"Wang\",\"level\":\"13\",\"vip\":\"2\"}}");
		assertEquals("Wang", info.strUserName);
		assertEquals("13", info.strUserLevel);
		assertEquals("2", info.strVipLevel);
		assertEquals("7", info.strServerId);
		assertEquals("{\"roleId\":\"1001\",\"roleName\":\"Wang\",\"roleLevel\":\"13\",\"zoneId\":7,"
				+ "\"zoneName\":\"S7\",\"roleCTime\":1500}", mSdk.mExtendData.toString());
	}

	@Test
	public void badRoleInfoIsLogged() {
		mPlatform.loginComplete(ROLE);
		// Without a data object the call is logged as a parse error and the earlier name stays.
		mPlatform.sendPlayerInfo("{\"name\":\"Wang\"}");
		assertTrue(last().startsWith("LogMsg Parse sendPlayerInfo param error"));
		assertEquals("Li", mPlatform.mLoginInfo.strUserName);
		// A registerTime that is not a number is also a parse error.
		mPlatform.sendPlayerInfo("{\"data\":{\"registerTime\":\"today\"}}");
		assertTrue(last().startsWith("LogMsg Parse sendPlayerInfo param error"));
		mPlatform.loginComplete("{not json");
		assertTrue(last().startsWith("LogMsg Parse loginComplete param error"));
		mPlatform.loginComplete("{\"registerTime\":\"today\"}");
		assertTrue(last().startsWith("LogMsg Parse loginComplete param error"));

		// A valid but sparse role resets the name to empty and the time to 0 rather than keeping
		// the earlier values.
		mPlatform.loginComplete("{\"serverId\":\"7\"}");
		assertEquals("", mPlatform.mLoginInfo.strUserName);
		assertEquals(0, mPlatform.mLoginInfo.lTime);
	}

	@Test
	public void payHandsTheSdkThePaymentAndTellsTheGameNotPaid() {
		mPlatform.initSDK(mActivity, CONFIG, null);
		// goodsPrice is in hundredths: 650 reaches the SDK as amount 6.5.
		assertEquals(0, mPlatform.pay("{\"goodsPrice\":\"650\",\"serverId\":\"3\",\"accountId\":\"1001\",\"googleext\":\"x\","
				+ "\"payloadsign\":\"abc\",\"userName\":\"Li\",\"userLevel\":\"12\",\"orderId\":\"o-1\"}"));
		assertEquals(6.5f, mSdk.mPayment.getAmount(), 0.0001f);
		// The custom info joins serverId, accountId, googleext and payloadsign with colons; the
		// notify URL comes from CONFIG.
		assertEquals("3:1001:x:abc", mSdk.mPayment.getCustomInfo());
		assertEquals("1001", mSdk.mPayment.getRoleId());
		assertEquals("Li", mSdk.mPayment.getRoleName());
		assertEquals("12", mSdk.mPayment.getGrade());
		assertEquals("https://notify.example/uc", mSdk.mPayment.getNotifyUrl());
		assertEquals("o-1", mSdk.mPayment.getTransactionNumCP());
		// The game is told ret false right after the request, and the goods id in mPayDescInfo is
		// left empty.
		assertEquals("OnPay {\"ret\":false}", last());
		assertEquals("", mPlatform.mPayDescInfo.strGoodsId);
	}

	@Test
	public void badPayRequestReachesNothing() {
		mPlatform.initSDK(mActivity, CONFIG, null);
		// With truncated JSON, pay returns -1, the SDK gets no payment, and the parse failure is
		// logged.
		assertEquals(-1, mPlatform.pay("{\"goodsPrice\":"));
		assertNull(mSdk.mPayment);
		assertTrue(last().startsWith("LogMsg Parse pay param failed!"));
	}

	@Test
	public void payBeforeInitAnsweredMinusTenInitsTheSdk() {
		assertEquals(-1, mPlatform.enter("{\"code\":\"center\"}"));
		// A -10 answer from pay, given here before any init, makes the platform run init, after
		// which enter answers 0.
		mSdk.queueAnswer("pay", -10);
		mPlatform.pay("{\"goodsPrice\":\"100\"}");
		assertEquals(0, mPlatform.enter("{\"code\":\"center\"}"));
	}

	@Test
	public void logoutRemovesFloatButtonAndIsRelayed() {
		// A logout before any login does not reach the SDK.
		mPlatform.logout();
		assertEquals(0, mSdk.mLogoutCount);
		login();
		mPlatform.logout();
		// After login, one SDK logout hides the float button and relays OnLogout; the third call
		// finds no session and does nothing.
		assertEquals(1, mSdk.mLogoutCount);
		assertFalse(mSdk.mFloatButtonShown);
		assertEquals("OnLogout", last());
		mPlatform.logout();
		assertEquals(1, mSdk.mLogoutCount);
	}

	@Test
	public void failedLogoutLogsOutAgain() {
		login();
		// A -2 answer makes the platform call logout a second time, and that call succeeds.
		mSdk.queueAnswer("logout", -2);
		mPlatform.logout();
		assertEquals(2, mSdk.mLogoutCount);
		assertEquals("OnLogout", last());
	}

	@Test
	public void userCenterOpensOnlyForCenter() {
		mPlatform.initSDK(mActivity, CONFIG, null);
		// Only the code center opens the user center; any other code leaves it closed.
		mPlatform.enter("{\"code\":\"pay\"}");
		assertFalse(mSdk.mUserCenterOpened);
		mPlatform.enter("{\"code\":\"center\"}");
		assertTrue(mSdk.mUserCenterOpened);
	}

	@Test
	public void backKeyExitsThroughTheSdk() {
		login();
		// With a session, the back key goes to the SDK's exit, which hides the float button and
		// ends in doExit.
		mActivity.onBackPressed();
		idle();
		assertFalse(mSdk.mFloatButtonShown);
		assertEquals("doExit", last());
	}

	@Test
	public void backKeyWithoutSdkShowsGameExitDialog() {
		// One -10 answer per back press below, so each press falls to the game's own exit dialog.
		mSdk.queueAnswer("exitSDK", -10);
		mSdk.queueAnswer("exitSDK", -10);
		mActivity.onBackPressed();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.eyu_game_exit_tip), shadowOf(dialog).getMessage().toString());
		// The positive button only closes the dialog; the negative button, used below, exits.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(RelayNative.RECORD.contains("doExit"));

		mActivity.onBackPressed();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("doExit", last());
	}

	@Test
	public void sdkFunctionsAreOnlyThoseRegistered() {
		mPlatform.initSDK(mActivity, CONFIG, null);
		// null, empty and a known name this channel did not register all give false.
		assertFalse(mPlatform.checkSdkFunc(null));
		assertFalse(mPlatform.checkSdkFunc(""));
		assertFalse(mPlatform.checkSdkFunc(ISdkPlatform.SdkFuncTypes.COMBINE_LOGIN_COMPLETE_PARAM));
	}

	@Test
	public void updateOpensTheMarket() {
		assertTrue(mPlatform.checkUpdate("", mActivity));
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// checkUpdate opens the market Uri for the app's own package.
		assertEquals(Uri.parse("market://details?id=com.alvelor.game"), intent.getData());
	}

	@Test
	public void storeFallsBackToTheWebPage() {
		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.alvelor.game");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// A browser resolves only the web store Uri, and checkActivities makes starting an
		// unresolved intent fail, so the market Uri cannot open and OpenMarket falls back to the
		// web page.
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		mPlatform.OpenMarket("", mActivity);
		assertEquals(web, shadowOf(mActivity).getNextStartedActivity().getData());
	}
}

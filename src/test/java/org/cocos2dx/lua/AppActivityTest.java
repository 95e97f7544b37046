/*
 * Starts AppActivity under Robolectric through Launcher, then checks what start-up does and what
 * the activity relays toward native code, as recorded line by line in RelayNative.RECORD.
 * Launcher.build gives a controller that is not yet started, so a test can first change the
 * network, storage or files before Launcher.start runs it. Each blocking case shows a dialog that
 * cannot be cancelled and leaves the game unstarted. Later tests call methods on the running
 * activity: pictures, screen flags, network, storage, memory, addresses, SDK configuration,
 * keyboard and device ids.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.alvelor.game.EYSdkPlatform;
import com.alvelor.game.R;
import com.alvelor.impt.RelayNative;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start-up and the calls native code makes on AppActivity.GetInstance().
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True when any recorded message equals strLine exactly.
	 */
	private static boolean told(String strLine) {
		return RelayNative.RECORD.contains(strLine);
	}

	/**
	 * Counts exact matches, for checks that something was relayed a given number of times.
	 */
	private static int countTold(String strLine) {
		int n = 0;
		for (String s : RelayNative.RECORD) {
			n += s.equals(strLine) ? 1 : 0;
		}
		return n;
	}

	private static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	/**
	 * Checks the shared blocking case: a dialog is showing with the message from nMessageId and
	 * cannot be cancelled, the renderer has not initialised, and the main activity has not been
	 * handed over.
	 */
	private static void assertBlockingDialog(Activity activity, int nMessageId) {
		AlertDialog dialog = shownDialog();
		assertEquals(activity.getString(nMessageId), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(Cocos2dxRenderer.isInitCompleted());
		assertFalse(told("setActivityMain org.cocos2dx.lua.AppActivity"));
	}

	/**
	 * A negative type means no active network; otherwise the network is a connected one of that
	 * ConnectivityManager type.
	 */
	private static void setNetwork(Context ctx, int nType) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(nType < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, nType, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void launchReleasesTheGame() throws Exception {
		AppActivity activity = Launcher.launch();

		// A first launch counts as a new user and broadcasts the install-shortcut intent.
		assertTrue(AppActivity.IsNewUser);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals(R.drawable.eyu_game_splash, shadowOf(activity.getBgView().getDrawable()).getCreatedFromResId());
		assertTrue(activity.getBgView().isShown());
		// By the end of start-up the tip text shows 100% copy progress.
		assertTrue(activity.getTipText().getText().toString().contains("100%"));
		// Crash reporting is expected as the second relayed message, at index 1.
		assertTrue(RelayNative.RECORD.get(1).startsWith("InitCrashReport "));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.GetSdkPlatform() instanceof EYSdkPlatform);
		// The platform id relayed is the operator type that selected EYSdkPlatform.
		assertTrue(told("nativeSetPlatfromId uc"));
		assertTrue(told("setActivityMain org.cocos2dx.lua.AppActivity"));
		assertTrue(Cocos2dxRenderer.isInitCompleted());
		// Start-up writes var/fbAppLink.dat under the document folder.
		assertTrue(new File(Cocos2dxHelper.getExternalDocPath() + "/var/fbAppLink.dat").exists());
		// the APK packs no misc.ini
		assertFalse(RelayNative.RECORD.toString().contains("SetDefaultAlphaPixelFormat"));
		assertFalse(RelayNative.RECORD.toString().contains("InitUninstallMonitor"));
	}

	@Test
	public void secondLaunchIsNoNewUserAndCopiesNothing() throws Exception {
		AppActivity first = Launcher.launch();
		// The new percent shows only after idle(), so the update goes through the main looper.
		first.OnCopyProgressChanged(42);
		idle();
		assertTrue(first.getTipText().getText().toString().contains("42%"));
		// A second ClearBackground on the same activity relays nothing, so doClearBackground 2000
		// is sent once.
		first.ClearBackground();
		first.ClearBackground();
		assertEquals(1, countTold("doClearBackground 2000"));

		// A second activity in the same process is no longer a new user and sends no second
		// shortcut broadcast. It has no tip text attached, since nothing is copied, and its
		// ClearBackground adds no relay.
		AppActivity second = Launcher.start(Robolectric.buildActivity(AppActivity.class));
		assertFalse(AppActivity.IsNewUser);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		assertNull(second.getTipText().getParent());
		second.ClearBackground();
		assertEquals(1, countTold("doClearBackground 2000"));
	}

	@Test
	public void noNetworkDialogExitsByEitherButton() throws Exception {
		ActivityController<AppActivity> controller = Launcher.build();
		// With no network before start, the no-network dialog blocks start-up.
		setNetwork(controller.get(), -1);
		AppActivity activity = Launcher.start(controller);

		assertBlockingDialog(activity, R.string.eyu_game_network_none);
		AlertDialog dialog = shownDialog();
		// The positive button exits only; the negative button exits and also opens the Wi-Fi
		// settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, countTold("doExit"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, countTold("doExit"));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void storageNotMountedShowsItsDialogAndCopiesNothing() throws Exception {
		ActivityController<AppActivity> controller = Launcher.build();
		// External storage is in use but shared, so the shared-card dialog appears and nothing is
		// copied to the external asset folder.
		Cocos2dxHelper.setUseExternalStorage(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		AppActivity activity = Launcher.start(controller);
		assertBlockingDialog(activity, R.string.eyu_game_sdcard_shared);
		assertFalse(new File(Cocos2dxHelper.getExternalAssetPath()).exists());
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(told("doExit"));

		controller = Launcher.build();
		Cocos2dxHelper.setUseExternalStorage(true);
		// Removed storage gives the no-card dialog instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertBlockingDialog(Launcher.start(controller), R.string.eyu_game_no_sdcard);
	}

	@Test
	public void failedCopyShowsUnzipFailDialog() throws Exception {
		ActivityController<AppActivity> controller = Launcher.build();
		// a file where the resource folder goes makes the copy fail
		new File(controller.get().getFilesDir(), "res").createNewFile();
		AppActivity activity = Launcher.start(controller);
		// The copy failure shows the unzip dialog, whose positive button exits.
		assertBlockingDialog(activity, R.string.eyu_game_unzip_res_fail);
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(told("doExit"));
	}

	@Test
	public void lifecycleClearsNotifications() throws Exception {
		AppActivity activity = Launcher.launch();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification());
		// pause clears the notification; after the second notify, the run of lifecycle calls below
		// also ends with none left.
		Launcher.sController.pause();
		assertEquals(0, shadowOf(nm).size());
		nm.notify(1, new Notification());
		Launcher.sController.stop().restart().start().resume().newIntent(new Intent())
				.configurationChange(new Configuration(activity.getResources().getConfiguration()))
				.saveInstanceState(new Bundle());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void pictureIsRelayedAndScaledWhenLarge() throws Exception {
		AppActivity activity = Launcher.launch();
		File small = writePicture(activity, "small.png", 100, 60);
		// The 100x60 picture is relayed as is; the 3000x1000 one is expected to be halved to
		// 1500x500 and written as alvelor_resizeImage.jpg.
		File large = writePicture(activity, "large.png", 3000, 1000);

		activity.doGetPic();
		idle();
		// In the chooser dialog, item 0 picks from the gallery and item 1 takes a photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery answers with a content: Uri
		Gallery.sPath = small.getPath();
		// Registers Gallery under the authority media, so a query on the content: Uri below
		// returns the small picture's path.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The small picture's own path is relayed unchanged.
		assertEquals("GetPicRst " + small.getPath(), RelayNative.RECORD.get(RelayNative.RECORD.size() - 1));

		activity.doGetPic();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The large picture comes back as a file: Uri.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
		String strResized = RelayNative.RECORD.get(RelayNative.RECORD.size() - 1);
		assertTrue(strResized.endsWith("/alvelor_resizeImage.jpg"));
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strResized.substring("GetPicRst ".length()), opts);
		assertEquals(1500, opts.outWidth);
		assertEquals(500, opts.outHeight);
	}

	@Test
	public void cancelledPictureRelaysEmptyPath() throws Exception {
		AppActivity activity = Launcher.launch();
		activity.doGetPic();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A cancelled capture relays GetPicRst with an empty path.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(1, countTold("GetPicRst "));

		activity.doGetPic();
		idle();
		// Dismissing the chooser dialog itself also relays an empty path.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals(2, countTold("GetPicRst "));
	}

	/**
	 * A minimal provider whose query returns one row holding sPath in whichever column was asked
	 * for; the other operations store and return nothing.
	 */
	public static class Gallery extends ContentProvider {
		static String sPath;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { sPath });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File writePicture(Context ctx, String strName, int nWidth, int nHeight) throws Exception {
		File file = new File(ctx.getCacheDir(), strName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB bitmap of the given size, saved as PNG; only its dimensions matter to
			// the tests.
			Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void keepScreenOnSetsAndClearsBothFlags() throws Exception {
		AppActivity activity = Launcher.launch();
		// Both flags are checked through a mask, so other window flags do not affect the result.
		int nFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		activity.doProcKeepScreenOn(true);
		assertEquals(nFlags, activity.getWindow().getAttributes().flags & nFlags);
		activity.doProcKeepScreenOn(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & nFlags);
	}

	@Test
	public void networkChangeRelaysNewAndPreviousType() throws Exception {
		AppActivity activity = Launcher.launch();
		setNetwork(activity, ConnectivityManager.TYPE_WIFI);
		// Three changes, to Wi-Fi, none, then mobile. Each relay carries the new value, then the
		// previous one: 1 2, 0 1, 2 0. The first pair shows the type before the changes was 2.
		activity.procUpdateNetworkStatus();
		setNetwork(activity, -1);
		activity.procUpdateNetworkStatus();
		setNetwork(activity, ConnectivityManager.TYPE_MOBILE);
		activity.procUpdateNetworkStatus();
		assertTrue(told("OnNetworkStatusChanged 1 2"));
		assertTrue(told("OnNetworkStatusChanged 0 1"));
		assertTrue(told("OnNetworkStatusChanged 2 0"));
	}

	@Test
	public void freeStorageIsRelayedInWholeMegabytes() throws Exception {
		AppActivity activity = Launcher.launch();
		// ShadowStatFs counts blocks of 4096 bytes
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 3000, 2600);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 3000, 768);
		activity.doCheckAvaliableStorageSize();
		// The first call reads the data volume; once external storage is in use, the second call
		// reads the external one.
		Cocos2dxHelper.setUseExternalStorage(true);
		activity.doCheckAvaliableStorageSize();
		assertTrue(told("OnAvaliableStorageSize 10"));
		assertTrue(told("OnAvaliableStorageSize 3"));
	}

	@Test
	public void lowMemoryIsRelayedOnlyWhenLow() throws Exception {
		AppActivity activity = Launcher.launch();
		// A default MemoryInfo has lowMemory false, so nothing is relayed until it is set.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		activity.procUpdateMemoryInfo();
		assertFalse(told("OnMemoryLow"));
		info.lowMemory = true;
		activity.procUpdateMemoryInfo();
		assertTrue(told("OnMemoryLow"));
	}

	@Test
	public void addressesAreDotted() throws Exception {
		AppActivity activity = Launcher.launch();
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The Wi-Fi address is given as bytes and read back dotted, and the local address here
		// comes out as 0.0.0.0.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { 127, 1, 2, 3 }));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("127.1.2.3", activity.getHostIpAddress());
		assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());
	}

	@Test
	public void sdkConfigLooksInProxySectionThenDefaultThenTop() throws Exception {
		AppActivity activity = Launcher.launch();
		// While init is not yet allowed, the lookup gives an empty string.
		ReflectionHelpers.setStaticField(Cocos2dxRenderer.class, "sCanInit", false);
		assertEquals("", activity.GetItemFromSdkConfig("a"));

		File config = new File(Cocos2dxHelper.getExternalAssetPath(), "uc/config.dat");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), ("{\"uc\":{\"a\":\"uc\"},\"default\":{\"a\":\"default\",\"b\":\"default\"},"
				+ "\"a\":\"top\",\"b\":\"top\",\"c\":\"top\"}").getBytes("UTF-8"));
		Cocos2dxRenderer.setCanInit();
		// Lookup order: the section named by the platform id, then default, then the top level,
		// then empty.
		assertEquals("uc", activity.GetItemFromSdkConfig("a"));
		assertEquals("default", activity.GetItemFromSdkConfig("b"));
		assertEquals("top", activity.GetItemFromSdkConfig("c"));
		assertEquals("", activity.GetItemFromSdkConfig("d"));
		// With no misc.ini or sdk.ini packed, both lookups give empty.
		assertEquals("", activity.GetItemFromMiscIniConfig("uninstallUrl"));
		assertEquals("", AppActivity.GetItemFromSDKIniConfig("ini/sdk.ini"));
	}

	@Test
	public void keyboardIsRelayedOnlyOnceReleased() throws Exception {
		AppActivity activity = Launcher.launch();
		// While the renderer cannot init, the keyboard event is not relayed; after setCanInit the
		// next call is.
		ReflectionHelpers.setStaticField(Cocos2dxRenderer.class, "sCanInit", false);
		activity.OnKeyboardShow(true, 300);
		assertFalse(told("OnKeyboardShow true 300"));
		Cocos2dxRenderer.setCanInit();
		activity.OnKeyboardShow(true, 300);
		assertTrue(told("OnKeyboardShow true 300"));
	}

	@Test
	public void deviceIdsAreRelayed() throws Exception {
		AppActivity activity = Launcher.launch();
		// The phone-state permission lets the telephony device id be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35-0001");
		activity.GetDeviceId("");
		activity.GetWiFiId("");
		activity.GetWiFiIdEx("");
		activity.GetAndroidId("");
		activity.GetAndUniqueId("");
		// Called twice; both answers are the same 36-character UUID form, as from a stable
		// device-derived id.
		activity.GetAndUniqueId("");
		assertTrue(told("GetDeviceIdRst 35-0001"));
		assertTrue(RelayNative.RECORD.toString().contains("GetWiFiIdRst "));
		assertTrue(RelayNative.RECORD.toString().contains("GetWiFiIdExRst "));
		assertTrue(told("GetAndroidIdRst " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
		int n = RelayNative.RECORD.size();
		assertTrue(RelayNative.RECORD.get(n - 1).matches("GetAndUniqueIdRst [0-9a-f-]{36}"));
		assertEquals(RelayNative.RECORD.get(n - 2), RelayNative.RECORD.get(n - 1));
	}
}

/*
 * Hosts the game's single Android activity on top of Cocos2dxActivity and connects it to native
 * code through RelayNative. onCreate records whether this is the first launch and builds the
 * splash view. It then asks native code for the orientation and, when the SDK platform accepts
 * creation, starts InitThread. InitThread checks storage, copies packaged assets and checks the
 * network before letting the renderer initialise. Lifecycle callbacks, activity results and back
 * presses go to the lazily created ISdkPlatform and to the FBOpenApi and GoogleOpenApi singletons.
 * Static fields share the current instance, platform and updater with the rest of the process, and
 * most public methods answer native requests by calling a matching RelayNative method.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelor.base.IPackageUpdate;
import com.alvelor.base.ISdkPlatform;
import com.alvelor.base.ImageUtil;
import com.alvelor.base.LocationUtils;
import com.alvelor.base.NetworkStatus;
import com.alvelor.base.SdkPlatformFactory;
import com.alvelor.facebook.FBOpenApi;
import com.alvelor.game.MResource;
import com.alvelor.game.UpdateManager;
import com.alvelor.game.WebviewMgr;
import com.alvelor.google.GoogleOpenApi;
import com.alvelor.impt.RelayNative;
import com.alvelor.pushmsg.PushMsgMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationUtils.CopyStatus so that the asset copy started in onInitResPath can report
 * progress back through OnCopyProgressChanged.
 */
public class AppActivity extends Cocos2dxActivity implements LocationUtils.CopyStatus {
	
	private static final String TAG = "ActivityMain";

	/**
	 * Request codes passed to startActivityForResult by doGetPic and matched in OnGetPicResult,
	 * where both lead to the same handling.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
	
	/**
	 * Returned as-is by getLocalIpAddress; getHostIpAddress computes its own result and does not
	 * write here.
	 */
	static String hostIPAdress = "0.0.0.0";
	static boolean mSoLoaded = false;
	/**
	 * Set in the constructor, so it refers to the most recently constructed activity; static
	 * helpers and dialogs use it as their Context.
	 */
	private static AppActivity sContext = null;
	//用于解压缩拷贝到内存和SD卡的路径
	private static String ResCopyDir = "";
	/**
	 * Filled from the EY_OPERATOR_TYPE meta-data entry, lazily in GetSdkPlatform or again in
	 * onInitResPath, and used as the key for SdkPlatformFactory.
	 */
	private static String strSdkTypeName = "";		//平台类型
	/**
	 * Megabytes compared with free space in the copy-failure dialog to choose between a low-space
	 * message and a plain unzip-failure message.
	 */
	private static int needSize = 0;
	/**
	 * Static, so once created it is kept and shared for the life of the process, as is
	 * packageUpdate below.
	 */
	private static ISdkPlatform sdkPlatform = null;
	private static IPackageUpdate packageUpdate = null;
	/**
	 * True only on the first launch of this installation, as read in onCreate before the stored
	 * flag is flipped to false.
	 */
	public static boolean IsNewUser = false;

	/**
	 * Intent used to launch the picker or camera; non-null means a picture request is pending and
	 * OnGetPicResult should claim the next matching result.
	 */
	private Intent mSourceIntent = null;	
	private String strOperatorPath = null;
	/**
	 * Last known network type; procUpdateNetworkStatus reports it as the previous value before
	 * overwriting it.
	 */
	private NetworkStatus.EYNetType netType = NetworkStatus.EYNetType.EY_NONE;
	public Bundle mSavedInstanceState = null;
	/**
	 * Parsed sdk config, cached by GetItemFromSdkConfig after its first successful parse.
	 */
	private JSONObject jsonSdkConfig = null;
	private Cocos2dxEditText mEditText = null;
	private ImageView mBgView = null;
	protected TextView mTipText = null;
	/**
	 * Milliseconds the alternative splash image stays on screen before initView swaps in the
	 * normal one.
	 */
	protected long splashDelayTime = 1500L;
	/**
	 * Set when initView shows the copy-progress text, so ClearBackground sends its native request
	 * once each time this is set.
	 */
	private boolean isNeedClearBackGround = false;

    /**
     * Publishes this instance to sContext before any lifecycle callback runs, so GetInstance
     * already works inside attachBaseContext.
     */
    public AppActivity() {
    	sContext = this;
	}

    public ImageView getBgView() {
    	return mBgView;
    }
    
    public TextView getTipText() {
    	return mTipText;
    }
    
	/**
	 * Reads the platform type from manifest meta-data only while the name is null or empty, then
	 * asks the factory once. Later calls return the cached platform even if the name changes. If
	 * the package lookup fails, the name keeps its old value and the factory is called with it.
	 */
	public ISdkPlatform GetSdkPlatform() {
		if (strSdkTypeName == null || strSdkTypeName.equalsIgnoreCase("")) {
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				strSdkTypeName = appInfo.metaData.getString("EY_OPERATOR_TYPE");
			} catch (NameNotFoundException e) {
			}
		}
		
		if (sdkPlatform == null) {
			SdkPlatformFactory factory = SdkPlatformFactory.getSingleton();
			sdkPlatform = factory.createSdkPlatform(strSdkTypeName);
		}
		return sdkPlatform;
	}
	
	public void setPackageUpdate(IPackageUpdate param) {
		packageUpdate = param;
	}
	
	/**
	 * Falls back to an UpdateManager bound to this activity unless setPackageUpdate supplied one
	 * first.
	 */
	public IPackageUpdate GetPackageUpdate() {
        if (packageUpdate == null) {
            packageUpdate = new UpdateManager(this);
        }
		return packageUpdate;
	}
	
	public static AppActivity GetInstance() {
		return sContext;
	}
	
	public static boolean isSoLoaded() {
	    return mSoLoaded;
	}

	/**
	 * Sends the launcher install-shortcut broadcast only on first launch, with the duplicate extra
	 * set to false. The target intent opens this activity as a launcher main entry.
	 */
	public void onCreatShortCut(){
		//创建快捷方法
		if(IsNewUser){
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			//快捷方式的标题
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppActivity.this.getResources().getString(MResource.getIdByName(getApplicationContext(), "string", "app_name")));

			//快捷方式的图标
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(AppActivity.this,
					MResource.getIdByName(getApplicationContext(), "drawable", "icon")));

			//快捷方式的动作
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setComponent(new ComponentName(getPackageName(), "org.cocos2dx.lua.AppActivity"));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			sendBroadcast(shortcut);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSavedInstanceState = savedInstanceState;
		// The flag is read before being overwritten with false, so true is seen only on the very
		// first launch. commit writes synchronously, so the value is stored before startup
		// continues.
		SharedPreferences sp = getSharedPreferences("SP",Context.MODE_PRIVATE);

		IsNewUser = sp.getBoolean("NewUser",true);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("NewUser",false);
		editor.commit();

		// Must follow the IsNewUser read above, since onCreatShortCut checks that flag.
		onCreatShortCut();

		// Asset paths are initialised ahead of super.onCreate; later steps such as initView and
		// onInitResPath read Cocos2dxHelper.getExternalAssetPath.
		Cocos2dxHelper.initResPath(this);
		super.onCreate(savedInstanceState);
		// Marks native code as usable once the base onCreate has returned; nativeIsLandScape below
		// is only called after this point.
		mSoLoaded = true;
		PushMsgMgr.GetSingleton().onCreate();

		try {
			// Clears any posted notifications when the game opens; exceptions are swallowed so
			// they cannot abort startup.
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		} catch (Exception ex) {
		}

		// initView adds views to mFrameLayout, so it runs after super.onCreate.
		initView();

		this.InitCrashReport();

		// Native code decides the orientation; the sensor variants still allow both landscape, or
		// both portrait, rotations.
		if (nativeIsLandScape()) {
			// landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			// portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// The rest of startup runs only when the platform accepts creation; otherwise InitThread
		// never starts and the renderer is never released.
		if (GetSdkPlatform().onActivityCreate(this, savedInstanceState) == true) {
			// Expects JSON with integer totalMem and availMem. A missing key or unparsable text
			// throws JSONException, and the pixel-format call is then skipped.
			String strJson = GetItemFromMiscIniConfig("useLowFormatAndroid");
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				int nTotalMem = jsonObject.getInt("totalMem");
				int nAvailMem = jsonObject.getInt("availMem");
				RelayNative.SetDefaultAlphaPixelFormat(nTotalMem, nAvailMem);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String strUninstallUrl = GetItemFromMiscIniConfig("uninstallUrl");
		        ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		        // getBoolean yields false when CHECK_UNINSTALL is absent, so uninstall monitoring
		        // only starts when the manifest enables it and a URL is configured.
		        boolean bCheckUninstall = appInfo.metaData.getBoolean("CHECK_UNINSTALL");
				if (bCheckUninstall && strUninstallUrl != null && !"".equals(strUninstallUrl)) {
					// Below API 17 no user serial is passed; from API 17 on getUserSerial supplies
					// it, and that value may itself be null if reflection fails.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
						RelayNative.InitUninstallMonitor(Cocos2dxHelper.getCocos2dxPackageName(), strUninstallUrl, null);
					} else {
						RelayNative.InitUninstallMonitor(Cocos2dxHelper.getCocos2dxPackageName(), strUninstallUrl, getUserSerial());
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// Storage checks, asset copying and the network probe run off the UI thread; every
			// dialog they need is posted back to it.
			new InitThread().start();
		}
	}

	/**
	 * Runs the startup steps in order, each only when the previous one succeeded: storage state,
	 * asset copy, then network. A failing step shows its own dialog whose buttons end the app, so
	 * the renderer is not released in that case.
	 */
	private class InitThread extends Thread {
		@Override
		public void run() {
			boolean bRet = checkExternalStorageState();
			if (bRet) {
				bRet = onInitResPath();
			}
			if (bRet) {
				NetworkStatus networkStatus = new NetworkStatus(AppActivity.sContext);
				// Stored in netType so that later procUpdateNetworkStatus calls have a previous
				// value to report.
				netType = networkStatus.getNetworkStatus();
				if (NetworkStatus.EYNetType.EY_NONE == netType) {
					AppActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
							builder.setTitle(MResource.getIdByName(AppActivity.this.getApplicationContext(), "string", "eyu_game_tip"));
							builder.setMessage(MResource.getIdByName(AppActivity.this.getApplicationContext(), "string", "eyu_game_network_none"));
							builder.setNegativeButton(MResource.getIdByName(AppActivity.this.getApplicationContext(), "string", "eyu_game_confirm"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent;
											// Above API 10 the Wi-Fi settings screen is opened
											// directly; on API 10 and older the main Settings
											// activity is opened by component name.
											if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
												intent = new Intent(
														Settings.ACTION_WIFI_SETTINGS);
											} else {
												intent = new Intent();
												ComponentName comp = new ComponentName(
														"com.android.settings",
														"com.android.settings.Settings");
												intent.setComponent(comp);
												intent.setAction(Intent.ACTION_VIEW);
											}
											// The settings screen is started first, and then the
											// game exits.
											sContext.startActivity(intent);
											RelayNative.doExit();
										}
									});
							builder.setPositiveButton(MResource.getIdByName(AppActivity.this.getApplicationContext(), "string", "eyu_game_cancel"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											RelayNative.doExit();
										}
							});
							AlertDialog noticeDialog = builder.create();
							noticeDialog.show();
							// Set after show so back cannot dismiss the dialog, leaving only the
							// two exiting buttons.
							noticeDialog.setCancelable(false);
						}
					});
				} else {
					// Native code receives this activity, and the renderer is released only when
					// resources are in place and a network exists.
					RelayNative.setActivityMain(AppActivity.this);
					Cocos2dxRenderer.setCanInit();
					// Saves FBOpenApi's app-link result to fbAppLink.dat through LocationUtils,
					// with "/var" as the directory argument.
					LocationUtils.wirteLocalInfo(FBOpenApi.getInstance().AppLinksCallback(AppActivity.this), "/var", "fbAppLink.dat");
				}
			}
		}
	};

	/**
	 * Builds the splash and, when assets must be copied, the progress text inside mFrameLayout. An
	 * extra splash is shown first when its id is non-zero, then replaced by the normal one after
	 * splashDelayTime. Without it, the normal splash is shown at once and no timer is posted.
	 */
	public void initView(){
		mBgView = new ImageView(this);
		int idBgEx = MResource.getIdByName(getApplicationContext(), "drawable", "eyu_game_splash_ex");
		final int idBg = MResource.getIdByName(getApplicationContext(), "drawable", "eyu_game_splash");
		mBgView.setImageResource(idBgEx != 0 ? idBgEx : idBg);
		RelativeLayout.LayoutParams bgLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bgLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mBgView.setLayoutParams(bgLP);
		mFrameLayout.addView(mBgView);
		if (idBgEx !=0) {
			// new Handler() binds to the calling thread's looper; initView runs from onCreate on
			// the main thread, so the image swap happens there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mBgView.setImageResource(idBg);
				}
			}, splashDelayTime);
		}

		try {
			mTipText = new TextView(this);
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			int versionCode = packageInfo.versionCode;
			// When this reports that resources need copying for the installed versionCode, a
			// progress line starting at 0 is shown at the bottom centre.
			boolean needCopyRes = LocationUtils.JuageVersionAndProcess
					(Cocos2dxHelper.getExternalAssetPath(), versionCode);
			if (needCopyRes) {
				mTipText.setText(String.format(getResources().getString(MResource.getIdByName(getApplicationContext(),
						"string", "eyu_game_unzip_res")), 0));
				FrameLayout.LayoutParams tipLP = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tipLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				mTipText.setLayoutParams(tipLP);
				mFrameLayout.addView(mTipText);

				isNeedClearBackGround = true;
			}
		} catch (NameNotFoundException e) {}
	}

	/**
	 * Acts only after initView showed the copy-progress text, and only once, because the flag is
	 * reset after the native call.
	 */
	@Override
	public void ClearBackground() {
		if (isNeedClearBackGround) {
			RelayNative.doClearBackground("2000");
			isNeedClearBackGround = false;
		}
	}
	
	/**
	 * Calls RelayNative.OnMemoryLow only when the system reports low memory; otherwise it does
	 * nothing.
	 */
	public void procUpdateMemoryInfo() {
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE) ;
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo() ;
		activityManager.getMemoryInfo(outInfo) ;
		if (outInfo.lowMemory) {
			RelayNative.OnMemoryLow(); 
		}
	}
	
	/**
	 * WifiInfo stores the IPv4 address with the first octet in the lowest byte, so octets are
	 * peeled off from the low end. Example: 0x0501A8C0 gives 0xC0=192, then 0xA8=168, then 0x01=1,
	 * then 0x05=5, producing 192.168.1.5. With no Wi-Fi connection the int is 0 and the result is
	 * 0.0.0.0.
	 */
	public String getHostIpAddress() {  
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);  
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();  
        int ip = wifiInfo.getIpAddress();  
        int first = ip & 0xFF;
        ip >>>= 8;
        int second = ip & 0xFF;
        ip >>>= 8;
        // In the last octet, >>> binds tighter than &, so the shift happens before masking.
        return first + "." + second + "." + (ip & 0xFF) + "." + (ip >>> 8 & 0xFF);
    }  
	
	public static String getLocalIpAddress() {    
        return AppActivity.hostIPAdress;   
    }  
	
	/**
	 * Reads the copy directories, operator type and operator path from manifest meta-data, then
	 * copies packaged assets into the external asset path, reporting progress to
	 * OnCopyProgressChanged. Returns true only when CopyAssets succeeds. On failure it posts an
	 * exit dialog and returns false; a package lookup failure also leaves the result false.
	 */
	public boolean onInitResPath() {
		boolean bRet = false;
		try {
		    ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    ResCopyDir = appInfo.metaData.getString("EY_RES_COPY_DIR");
		    strSdkTypeName = appInfo.metaData.getString("EY_OPERATOR_TYPE");
		    strOperatorPath = appInfo.metaData.getString("EY_OPERATOR_PATH");
		    // The operator path set here is later used by GetItemFromSdkConfig to locate
		    // config.dat.
		    Cocos2dxHelper.setExternalOperatorPath(strOperatorPath);
		} catch (NameNotFoundException e) {}
		try {
			// EY_RES_COPY_DIR is a comma-separated list; for example "a,b" becomes two flags for
			// CopyAssets.
			String[] strFlags = ResCopyDir.split(",");
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			int versionCode = packageInfo.versionCode;
			boolean bSuccess = LocationUtils.CopyAssets(getPackageResourcePath(), Cocos2dxHelper.getExternalAssetPath(), strFlags, versionCode, this);
			if (!bSuccess) {
				// This runs on InitThread, so the dialog is posted to the main looper.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
						builder.setTitle(
								MResource.getIdByName(getApplicationContext(), "string", "eyu_game_tip"));
						boolean bUseExternalStorage = Cocos2dxHelper.isUseExternalStorage();
						long lAvaliableSize = 0;
	        			if (bUseExternalStorage) {
	        				lAvaliableSize = LocationUtils.getAvailableExternalMemorySize();
	        			} else {
	        				lAvaliableSize = LocationUtils.getAvailableInternalMemorySize();
	        			}
	        			// needSize is in megabytes while the available size is in bytes, hence the
	        			// factor; needSize 200 requires 209,715,200 free bytes before the message
	        			// switches from low memory to plain unzip failure.
	        			if (lAvaliableSize < needSize * 1024 * 1024) {
	        				builder.setMessage(MResource.getIdByName(getApplicationContext(), 
			        				"string", Cocos2dxHelper.isUseExternalStorage() ? "eyu_game_sd_memory_lower" : "eyu_game_memory_lower"));
	        			} else {
	        				builder.setMessage(MResource.getIdByName(getApplicationContext(), "string",
		        				Cocos2dxHelper.isUseExternalStorage() ? "eyu_game_unzip_res_sd_fail" : "eyu_game_unzip_res_fail"));
	        			}
						// Both buttons exit, since a failed copy leaves no way to continue.
						builder.setNegativeButton(
								MResource.getIdByName(getApplicationContext(), "string", "eyu_game_confirm"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										RelayNative.doExit();
									}
								});
						builder.setPositiveButton(
								MResource.getIdByName(getApplicationContext(), "string", "eyu_game_cancel"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										RelayNative.doExit();
									}
								});
						AlertDialog noticeDialog = builder.create();
						noticeDialog.show();
						noticeDialog.setCancelable(false);
					}
				});
			} else {
				bRet = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Applies only when external storage is in use, and then any state other than MEDIA_MOUNTED
	 * fails. The dialog is posted to the UI thread and false is returned without waiting for it,
	 * so InitThread stops at once.
	 */
	protected boolean checkExternalStorageState() {
		boolean ok = true;
		if (Cocos2dxHelper.isUseExternalStorage()) {
			String strExternalStorageState = Environment.getExternalStorageState();
			if (!strExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
						builder.setTitle(MResource.getIdByName(getApplicationContext(),
								"string", "eyu_game_tip"));
						// MEDIA_SHARED, storage exported over USB, gets its own message; every
						// other unmounted state reports a missing card.
						builder.setMessage(MResource.getIdByName(getApplicationContext(),
							"string", strExternalStorageState.equals(Environment.MEDIA_SHARED) ? "eyu_game_sdcard_shared"
									: "eyu_game_no_sdcard"));
						builder.setPositiveButton(MResource.getIdByName(getApplicationContext(),
								"string", "eyu_game_confirm"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
									int which) {
										dialog.dismiss();
										RelayNative.doExit();
									}
								});
						builder.setNegativeButton(MResource.getIdByName(getApplicationContext(),
								"string", "eyu_game_cancel"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
									int which) {
										dialog.dismiss();
										RelayNative.doExit();
									}
								});
						AlertDialog noticeDialog = builder.create();
						noticeDialog.show();
						noticeDialog.setCancelable(false);
					}
				});
				ok = false;
			}
		}
		return ok;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GetSdkPlatform().onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results pass through a chain: the webview manager first, then the picture handler. Only
		// if neither claims the result do the SDK platform, FBOpenApi and GoogleOpenApi each
		// receive it.
		if (!WebviewMgr.GetSingleton().onActivityResult(requestCode, resultCode, data)) {
			if (!OnGetPicResult(requestCode, resultCode, data)) {
				GetSdkPlatform().onActivityResult(requestCode, resultCode, data);
				FBOpenApi.getInstance().onActivityResult(requestCode, resultCode, data);
				GoogleOpenApi.getInstance().onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Returns true only for request codes 0 and 1 while a picture request is pending. With no
	 * pending request it returns false and changes nothing. A cancelled or failed result clears
	 * the request and reports an empty path, but still returns false, so the chain in
	 * onActivityResult continues.
	 */
	protected boolean OnGetPicResult(int requestCode, int resultCode, Intent data) {
		boolean bRet = false;
		if (mSourceIntent == null) {
			return bRet;
		}
		
		if (resultCode != RESULT_OK) {
			mSourceIntent = null;
			RelayNative.GetPicRst("");
			return bRet;
		}
		
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
		case REQUEST_CODE_IMAGE_CAPTURE:
			try {
				String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
				// The path must be non-null, non-empty and point to an existing file; otherwise an
				// empty result is reported.
				if (sourcePath != null && !TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// This first decode only fills outWidth and outHeight; no pixels are loaded.
					opts.inJustDecodeBounds = true;
					Bitmap Bmp = BitmapFactory.decodeFile(sourcePath, opts);
					
					//获取缩放图片大小
					String strMaxsize = GetItemFromSdkConfig("GetPicSize");
					double maxsize = 0;
					if (TextUtils.isEmpty(strMaxsize)) {
						maxsize = 2048;
					}else{
						maxsize = Double.valueOf(strMaxsize);
					}
					
					// !(x >= 0) also catches NaN, which a plain x < 0 test would let through.
					if (!(maxsize >= 0))
						maxsize = 2048;
					
	                // Only images wider or taller than maxsize are resampled and re-saved; smaller
	                // ones are reported by their original path.
	                if (opts.outWidth > maxsize || opts.outHeight > maxsize) {
          
	                	opts.inDither = false;
	                	opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                	// The sample size is the larger ratio rounded up. Example: 4000x3000 with
	                	// maxsize 2048 gives ratios 1.95 and 1.46, so inSampleSize is ceil(1.95)=2
	                	// and the decode is about 2000x1500.
	                	opts.inSampleSize = opts.outWidth / maxsize > opts.outHeight / maxsize ? 
	                			(int) Math.ceil(opts.outWidth / maxsize) : (int) Math.ceil(opts.outHeight / maxsize);  
	                	opts.inJustDecodeBounds = false; 
	                	Bmp = BitmapFactory.decodeFile(sourcePath, opts);
	                	
	                	// The resized copy always goes to the same alvelor_resizeImage.jpg,
	                	// overwriting the previous one.
	                	sourcePath = ImageUtil.getDirPath();
	                	File mfile = new File(sourcePath);
	                	if (!mfile.exists()) {
							mfile.mkdirs();
	                	}
	                	sourcePath += "/alvelor_resizeImage.jpg";
	                	mfile = new File(sourcePath);
	                	try {
	                	FileOutputStream fOut = new FileOutputStream(mfile);
	                	try {
	                		// The stream is closed in finally whether compress succeeds, fails or
	                		// throws.
	                		if (Bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
	                			fOut.flush();
	                		}
	                	} finally {
		                	fOut.close();
	                	}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	                
	                }
	                // Native code gets the resized file's path when resizing happened, otherwise
	                // the original path.
	                RelayNative.GetPicRst(new String(sourcePath.getBytes("UTF8")));
				} else {
					Log.w("webviewmgr", "sourcePath empty or not exists.");
					RelayNative.GetPicRst("");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				RelayNative.GetPicRst("");
			}
			// Cleared after handling so that a later unrelated result is not taken for a picture.
			mSourceIntent = null;
			bRet = true;
			break;
		default:
			break;
		}
		return bRet;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		GetSdkPlatform().onResume();
		FBOpenApi.getInstance().onResume();
		GoogleOpenApi.getInstance().onResume();
		try {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GetSdkPlatform().onPause();
		FBOpenApi.getInstance().onPause();
		GoogleOpenApi.getInstance().onPause();
		
		try {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		GetSdkPlatform().onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the platform's onStart is guarded; an exception there is logged and GoogleOpenApi
		// still starts.
		try{
			GetSdkPlatform().onStart();
		}catch (Exception e) {
			e.printStackTrace();
		}
		GoogleOpenApi.getInstance().onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GetSdkPlatform().onStop();
		GoogleOpenApi.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FBOpenApi.getInstance().onDestroy();
		PushMsgMgr.GetSingleton().onDestroy();
		GetSdkPlatform().onDestroy();
		GoogleOpenApi.getInstance().onDestroy();
		try {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		} catch (Exception ex) {
		}
		// Runs after every helper has been told, and ends the process, so no static field survives
		// into a later launch.
		System.exit(0);
	}

	/**
	 * Handled asynchronously on the main looper: the platform, then the webview manager, can
	 * consume the press, or else the exit dialog is shown. super.onBackPressed is never called, so
	 * back never finishes the activity directly.
	 */
	@Override
	public void onBackPressed() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (GetSdkPlatform().onBackPressed())
					return;
				
				if (WebviewMgr.GetSingleton().onBackPressed())
					return;

				AppActivity.showExitDialg();
			}
		});
	}

	/**
	 * super must run first so the activity has a base context before GetSdkPlatform queries the
	 * package manager. This runs before onCreate, so the platform already exists by then.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		GetSdkPlatform().attachBaseContext(newBase);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the outgoing bundle in the same field that onCreate filled.
		mSavedInstanceState = outState;
		super.onSaveInstanceState(outState);
		GetSdkPlatform().onSaveInstanceState(outState);
		GoogleOpenApi.getInstance().onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		sdkPlatform.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives copy progress from the CopyAssets call made on InitThread, so the text update is
	 * posted to the UI thread; nProgress fills the eyu_game_unzip_res format string.
	 */
	@Override
	public void OnCopyProgressChanged(final int nProgress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTipText.setText(String.format(AppActivity.this.getResources()
						.getString(MResource.getIdByName(getApplicationContext(), "string", "eyu_game_unzip_res")), nProgress));
			}
		});
	}
	/**
	 * Static so that code without an instance can show it; the cancel button only dismisses, and
	 * only the confirm button exits.
	 */
	public static void showExitDialg() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
	            builder.setMessage(MResource.getIdByName(sContext.getApplicationContext(), "string", "eyu_game_exit_tip"));
	            builder.setTitle(MResource.getIdByName(sContext.getApplicationContext(), "string", "eyu_game_tip"));
	            builder.setPositiveButton(MResource.getIdByName(
	            		sContext.getApplicationContext(), "string", "eyu_game_cancel"),
	                    new android.content.DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                        }
	                    });
	            builder.setNegativeButton(MResource.getIdByName(
	            		sContext.getApplicationContext(), "string", "eyu_game_confirm"),
	                    new android.content.DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                            RelayNative.doExit();
	                        }
	                    });
	            builder.create().show();
			}
		});
	}

	/**
	 * Asks native code for a pair of descriptors, then starts crash reporting with the private
	 * files directory and the external doc path plus a trailing slash.
	 */
	public void InitCrashReport() {
		Integer nServerFd = new Integer(0);
		Integer nClientFd = new Integer(0);
		RelayNative.GetCrashReportFd(nServerFd, nClientFd);
		RelayNative.InitCrashReport(
				getDir("files", MODE_PRIVATE).getPath(),
				Cocos2dxHelper.getExternalDocPath() + "/", nServerFd,
				nClientFd);

	}

	/**
	 * Looks up Process.myUserHandle and UserManager.getSerialNumberForUser by reflection and
	 * returns the serial as decimal text, or null when the service is missing or a reflective step
	 * fails.
	 */
	private String getUserSerial() {
		Object userManager = getSystemService(USER_SERVICE);
		if (userManager == null) {
			Log.e(TAG, "userManager not exsit !!!");
			return null;
		}
		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class<?>[0]);
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, new Object[0]);
			Method getSerialNumberForUser = userManager.getClass().getMethod(
					"getSerialNumberForUser", new Class[]{myUserHandle.getClass()});
			
			long userSerial = (Long)getSerialNumberForUser.invoke(userManager, new Object[]{myUserHandle});			
			return String.valueOf(userSerial);
		} catch (NoSuchMethodException e) {
			Log.e(TAG , "", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG , "", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "", e);
		}
		return null;
	}
	
	/**
	 * Shows a two-item chooser on the UI thread: item 0 opens the picture picker, item 1 the
	 * camera. The chosen intent is kept in mSourceIntent so OnGetPicResult accepts the result;
	 * cancelling the chooser reports an empty path at once.
	 */
	public void doGetPic() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(GetInstance());
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						RelayNative.GetPicRst("");
					}
				});
				String[] items = {getResources().getString(MResource.getIdByName(getApplicationContext() , "string", "eyu_game_webview_uploadimage_pic")), getResources().getString(MResource.getIdByName(getApplicationContext() , "string", "eyu_game_webview_uploadimage_pho"))};
				alertDialog.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					    if (which == 0) {
							mSourceIntent = ImageUtil.choosePicture();
							startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
						} else {
							mSourceIntent = ImageUtil.takeBigPicture();
							startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
						}
					}

				});									
				
				alertDialog.show();
			}
		});
	}
	
    /**
     * Sets or clears the dismiss-keyguard and keep-screen-on flags together, always on the UI
     * thread.
     */
    public void doProcKeepScreenOn(final boolean bState)
    {
        sContext.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (bState)
                {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else 
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
    
    /**
     * Reports the new and previous network types as integer values, then remembers the new one.
     * The first call compares against the type found at startup, or EY_NONE if InitThread never
     * got that far.
     */
    public void procUpdateNetworkStatus() {
    	NetworkStatus networkStatus = new NetworkStatus(AppActivity.sContext);
    	NetworkStatus.EYNetType curType = networkStatus.getNetworkStatus(); 
    	
    	RelayNative.OnNetworkStatusChanged(curType.value(), netType.value());
    	netType = curType;
    }
    
    /**
     * Converts free bytes to whole megabytes, truncating: 5,368,709,120 bytes gives 5120 and
     * 1,048,575 gives 0.
     */
    public void doCheckAvaliableStorageSize() {
    	boolean bUseExternalStorage = Cocos2dxHelper.isUseExternalStorage();
    	long lAvaliableBytes = 0;
    	if (bUseExternalStorage) {
    		lAvaliableBytes = LocationUtils.getAvailableExternalMemorySize();
    	} else {
    		lAvaliableBytes = LocationUtils.getAvailableInternalMemorySize();
    	}
    	int nAvaliableSize = (int)(lAvaliableBytes / (1024 * 1024));
    	RelayNative.OnAvaliableStorageSize(nAvaliableSize);
    }
    
    private static native boolean nativeIsDebug();
    private static native boolean nativeIsLandScape();
    
	/**
	 * Returns "" until the renderer has finished initialising. The decrypted config.dat is parsed
	 * once and cached, while a parse failure returns "" and leaves the cache empty so the next
	 * call retries. Lookup tries the current proxy id's section, then "default", then the top
	 * level; the first holding the key wins, and "" means not found.
	 */
	public String GetItemFromSdkConfig(String strKey) {
		if (!Cocos2dxRenderer.isInitCompleted())
			return "";
		
		if (jsonSdkConfig == null) {
			try {
				String strFileData = RelayNative.DecryptFile(strOperatorPath + "config.dat");
				jsonSdkConfig = new JSONObject(strFileData);
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}
		
		try {
			String strProxyId = ISdkPlatform.getProxyId();
			if (jsonSdkConfig.has(strProxyId)) {
				JSONObject jsonProxyId = jsonSdkConfig.getJSONObject(strProxyId);
				if (jsonProxyId.has(strKey))
					return jsonProxyId.getString(strKey);
			} 
			if (jsonSdkConfig.has("default")) {
				JSONObject jsonDefault = jsonSdkConfig.getJSONObject("default");
				if (jsonDefault.has(strKey))
					return jsonDefault.getString(strKey);
			}
			if (jsonSdkConfig.has(strKey)) {
				return jsonSdkConfig.getString(strKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String GetItemFromMiscIniConfig(String strKey) {
		String strValue = "";
		try {
			// misc.ini is read from the package, decrypted and parsed as flat JSON on every call
			// with no caching; a missing key or parse failure yields the empty string.
			String strFileData = LocationUtils.getStringFromPack("ini/misc.ini", this);
			strFileData = RelayNative.DecryptData(strFileData.getBytes());
			JSONObject jsonObject = new JSONObject(strFileData);
			if (jsonObject.has(strKey)) {
				strValue = jsonObject.getString(strKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strValue;
	}
	
	/**
	 * Returns the decrypted text of any packaged file without parsing it.
	 */
	public static String GetItemFromSDKIniConfig(String file) {
		String strFileData = LocationUtils.getStringFromPack(file, GetInstance());
		return RelayNative.DecryptData(strFileData.getBytes());
	}
	
	@Override
	public void OnKeyboardShow(boolean bShow, int nHeight) { 
		// Keyboard events that arrive before renderer initialisation completes are dropped rather
		// than forwarded.
		if (Cocos2dxRenderer.isInitCompleted()) {
			RelayNative.OnKeyboardShow(bShow, nHeight);
		}
	}
	
	/**
	 * Like the identifier getters below, this reads one value and hands it to the matching
	 * RelayNative result method instead of returning it.
	 */
	public void GetDeviceId(final String info) {       
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String strDeviceId = telephonyManager.getDeviceId();
		RelayNative.GetDeviceIdRst(strDeviceId);
	}
	
	public void GetWiFiId(final String info) {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		String strDeviceId = "";
		// With Wi-Fi disabled the empty string is reported.
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifi = wifiManager.getConnectionInfo();
			strDeviceId = wifi.getMacAddress();
		}
		RelayNative.GetWiFiIdRst(strDeviceId);
	}
	
	public void GetWiFiIdEx(final String info) {
		String macSerial = "";
		String str = "";
		try {
			// Reads only the first line of the wlan0 sysfs address file through a shell process;
			// on an IOException or empty output the empty string is reported.
			Process process = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(process
					.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			process.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		RelayNative.GetWiFiIdExRst(macSerial);
	}
	
	public void GetAndroidId(final String info) {
		String strDeviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		RelayNative.GetAndroidIdRst(strDeviceId);
	}
	
	public void GetAndUniqueId(final String info) {
		String strDeviceId = LocationUtils.UniquePsuedoId();
		RelayNative.GetAndUniqueIdRst(strDeviceId);
	}
	
}

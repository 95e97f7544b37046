package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.alvelor.base.ISdkPlatform;
import com.alvelor.impt.RelayNative;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part of a start under Robolectric: the process's static state made new, AppActivity
 * created, started and resumed, its start-up thread waited for and the main looper idled. The
 * activity is never destroyed: onDestroy ends the process.
 */
public class Launcher {

	public static ActivityController<AppActivity> sController = null;

	/**
	 * Statics outlive a test under Robolectric, so each one the start touches is set back here;
	 * new start-up state needs a line here too.
	 */
	public static void resetProcess() {
		RelayNative.RECORD.clear();
		// Fields are named as strings, so a rename fails only when this runs.
		ReflectionHelpers.setStaticField(AppActivity.class, "sdkPlatform", null);
		ReflectionHelpers.setStaticField(AppActivity.class, "packageUpdate", null);
		ReflectionHelpers.setStaticField(AppActivity.class, "strSdkTypeName", "");
		ReflectionHelpers.setStaticField(ISdkPlatform.class, "proxyId", "100001");
		ReflectionHelpers.setStaticField(Cocos2dxRenderer.class, "sCanInit", false);
		ReflectionHelpers.setStaticField(UCGameSdk.class, "sInstance", null);
		Cocos2dxHelper.setUseExternalStorage(false);
	}

	/* a new process with the activity built but not created, for a test to set up the device */
	public static ActivityController<AppActivity> build() {
		resetProcess();
		sController = Robolectric.buildActivity(AppActivity.class);
		return sController;
	}

	public static AppActivity start(ActivityController<AppActivity> controller) throws InterruptedException {
		controller.create().start().resume().visible();
		settle();
		return controller.get();
	}

	public static AppActivity launch() throws InterruptedException {
		return start(build());
	}

	/* waits for the start-up thread, then runs what it posted to the main looper */
	public static void settle() throws InterruptedException {
		// Threads are matched by class name, so a start-up thread under another name is not waited
		// for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$InitThread")) {
				// Waits at most 10 s per thread; one still running then is left behind without
				// error.
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

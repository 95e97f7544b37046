package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.alvelor.impt.RelayNative;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Launches AppActivity as Android would and prints what the native side was told and what the
 * screen holds. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Launcher clears RECORD before building, so only this start's calls are printed.
		AppActivity activity = Launcher.launch();
		System.out.println("== native side was told ==");
		for (String strLine : RelayNative.RECORD) {
			System.out.println(strLine);
		}
		System.out.println("== screen ==");
		System.out.println("renderer released: " + Cocos2dxRenderer.isInitCompleted());
		int nResId = shadowOf(activity.getBgView().getDrawable()).getCreatedFromResId();
		System.out.println("splash view: " + activity.getResources().getResourceName(nResId));
		TextView tip = activity.getTipText();
		// A tip view with no parent is reported as not shown, whatever its text.
		System.out.println("tip text: " + (tip.getParent() != null ? tip.getText() : "(not shown)"));
		// The latest dialog may already be dismissed, hence the isShowing check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog != null && dialog.isShowing()
				? shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() : "(none)"));
	}
}

/*
 * Stand-in for the cocos2d-x engine's Java side (its activity), which this build does not have:
 * it only gives the activity a FrameLayout content view and the hooks the engine calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	private static Context sContext = null;
	protected FrameLayout mFrameLayout = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Unlike cocos2d-x's own, no GL surface view is added.
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	/* called by the engine once its first frame is drawn */
	public void ClearBackground() {
	}

	/* called by the engine when the soft keyboard shows or hides */
	public void OnKeyboardShow(boolean bShow, int nHeight) {
	}
}

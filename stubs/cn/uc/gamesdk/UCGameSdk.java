/*
 * Stand-in for UC's game SDK (sign-in, billing, user center, float button), which this build
 * can't have. It answers each call at once through its listener, with the codes a test queued for
 * that call and else its default (initSdk 0, login 0, logout 0, exitSDK -702, user center 0,
 * pay unpaid), and keeps what it was handed for a test to read.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UCGameSdk {

	/* 未支付 */
	public static final int PAY_UNPAID = -500;

	private static UCGameSdk sInstance = null;

	private final Map<String, Deque<Integer>> mAnswers = new HashMap<String, Deque<Integer>>();

	public GameParamInfo mGameParams = null;
	public UCLogLevel mLogLevel = null;
	public boolean mDebugMode = false;
	public PaymentInfo mPayment = null;
	public String mExtendType = null;
	public JSONObject mExtendData = null;
	public boolean mFloatButtonShown = false;
	public boolean mUserCenterOpened = false;
	public int mLogoutCount = 0;
	private boolean mFloatButtonCreated = false;
	private String mSid = "";
	private UCCallbackListener<String> mLogoutListener = null;

	public static UCGameSdk defaultSdk() {
		if (sInstance == null) {
			sInstance = new UCGameSdk();
		}
		return sInstance;
	}

	/* a test's own call: the next call of strCall answers nCode */
	public void queueAnswer(String strCall, int nCode) {
		if (!mAnswers.containsKey(strCall)) {
			mAnswers.put(strCall, new ArrayDeque<Integer>());
		}
		mAnswers.get(strCall).add(nCode);
	}

	private int answer(String strCall, int nDefault) {
		Deque<Integer> codes = mAnswers.get(strCall);
		return codes == null || codes.isEmpty() ? nDefault : codes.poll();
	}

	public void initSdk(Activity activity, UCLogLevel logLevel, boolean bDebugMode, GameParamInfo gameParams,
			UCCallbackListener<String> listener) {
		mLogLevel = logLevel;
		mDebugMode = bDebugMode;
		mGameParams = gameParams;
		listener.callback(answer("initSdk", 0), "");
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("logout listener is null");
		}
		mLogoutListener = listener;
	}

	public void login(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("login listener is null");
		}
		int nCode = answer("login", 0);
		if (nCode == 0) {
			mSid = UUID.randomUUID().toString();
		}
		listener.callback(nCode, "");
	}

	public String getSid() {
		return mSid;
	}

	public void logout() {
		mLogoutCount++;
		int nCode = answer("logout", 0);
		if (nCode == 0) {
			mSid = "";
		}
		if (mLogoutListener != null) {
			mLogoutListener.callback(nCode, "");
		}
	}

	public void createFloatButton(Activity activity) {
		mFloatButtonCreated = true;
	}

	public void showFloatButton(Activity activity, int x, int y) {
		mFloatButtonShown = mFloatButtonCreated;
	}

	public void destoryFloatButton(Activity activity) {
		mFloatButtonCreated = false;
		mFloatButtonShown = false;
	}

	public void submitExtendData(String strType, JSONObject data) {
		mExtendType = strType;
		mExtendData = data;
	}

	public void pay(PaymentInfo info, UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("pay listener is null");
		}
		mPayment = info;
		int nCode = answer("pay", PAY_UNPAID);
		listener.callback(nCode, nCode == 0 ? new OrderInfo(UUID.randomUUID().toString(), info.getAmount(), 0, "") : null);
	}

	public void enterUserCenter(UCCallbackListener<String> listener) {
		mUserCenterOpened = true;
		listener.callback(answer("enterUserCenter", 0), "");
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCMissActivityException {
		if (activity == null) {
			throw new UCMissActivityException("activity is null");
		}
		if (listener == null) {
			throw new UCCallbackListenerNullException("exit listener is null");
		}
		listener.callback(answer("exitSDK", -702), "");
	}
}

/*
 * Stand-in for UC's game SDK (sign-in, billing, user center), which this build can't have:
 * thrown when a call is handed no listener.
 */
package cn.uc.gamesdk.exception;

public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException(String strMsg) {
		super(strMsg);
	}
}

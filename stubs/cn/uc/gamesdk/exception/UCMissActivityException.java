/*
 * Stand-in for UC's game SDK, which this build can't have: thrown when a call is handed no
 * activity.
 */
package cn.uc.gamesdk.exception;

public class UCMissActivityException extends Exception {
	public UCMissActivityException(String strMsg) {
		super(strMsg);
	}
}

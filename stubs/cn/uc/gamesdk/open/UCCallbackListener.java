/*
 * Stand-in for UC's game SDK, which this build can't have: the answer to a call.
 */
package cn.uc.gamesdk.open;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}

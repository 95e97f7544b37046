/*
 * Stand-in for UC's game SDK, which this build can't have: the orientation of its screens.
 */
package cn.uc.gamesdk.open;

public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}

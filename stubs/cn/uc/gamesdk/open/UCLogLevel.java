/*
 * Stand-in for UC's game SDK, which this build can't have: how much the SDK logs.
 */
package cn.uc.gamesdk.open;

public enum UCLogLevel {
	DEBUG, WARN
}

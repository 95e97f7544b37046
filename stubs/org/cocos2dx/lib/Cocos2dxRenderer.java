/*
 * Stand-in for the cocos2d-x engine's renderer, which this build does not have: it only holds
 * whether the game may start (released by setCanInit).
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

	private static boolean sCanInit = false;

	public static void setCanInit() {
		sCanInit = true;
	}

	public static boolean isInitCompleted() {
		return sCanInit;
	}
}

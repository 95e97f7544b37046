package com.alvelor.game;

import android.content.Context;

/**
 * Looks resources up by name, so the code needs no R class of a fixed package.
 */
public class MResource {

	/* 没有该资源时返回0 */
	public static int getIdByName(Context context, String className, String name) {
		// className is the resource type, such as "drawable" or "string", not a Java class.
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}

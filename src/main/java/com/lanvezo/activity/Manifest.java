/*
 * Permission names held as string constants in a nested class, usable where compile-time constants
 * are required.
 */
package com.lanvezo.activity;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String MIPUSH_RECEIVE="com.mitevia.polypass.permission.MIPUSH_RECEIVE";
		public static final java.lang.String JPUSH_MESSAGE="com.mitevia.polypass.permission.JPUSH_MESSAGE";
	}
}

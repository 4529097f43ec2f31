/*
 * Stand-in for the Umeng share SDK's Config (com.umeng.socialize 6.x, served by no registry): the
 * two switches the app sets. The sign-in and share stand-ins read neither.
 */
package com.umeng.socialize;

public class Config {

	public static boolean DEBUG = false;

	public static boolean isJumptoAppStore = false;
}

/*
 * Holds process-wide mutable flags and tag strings that any code can read or reassign.
 */
package com.lorvatec.monitor;

public class SdkConfig {

	public static boolean debugEnabled = false;
	
	public static boolean reportingEnabled = false;
	
	public static String deviceSdkTag = "DEVICE_SDKTAG";
	
	public static String appSdkTag = "APP_SDKTAG";
}

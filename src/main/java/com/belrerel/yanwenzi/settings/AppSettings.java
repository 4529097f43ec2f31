/*
 * Holds process-wide mutable settings as static fields: token, enabled flag, pending token and
 * login state.
 */
package com.belrerel.yanwenzi.settings;

public final class AppSettings {
    public static String token = "";
    public static boolean enabled = true;
    public static String pendingToken = null;
    public static boolean loggedIn = false;
}

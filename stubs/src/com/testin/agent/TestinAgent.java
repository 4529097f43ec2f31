package com.testin.agent;

import android.content.Context;

/**
 * Stand-in for the Testin crash and usage agent (not served by a registry). The app reports
 * resume and stop of BaseSlidingActivity screens; with no Testin service here nothing is sent.
 */
public class TestinAgent {

	public static void onResume(Context context) {
	}

	public static void onStop(Context context) {
	}
}

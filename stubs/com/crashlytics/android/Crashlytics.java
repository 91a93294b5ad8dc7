// Stand-in for the Crashlytics crash-reporting library, which no registry serves here. A crash
// service is not rebuilt: start does nothing, so the screens that call it run.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	/** Would start crash reporting for the app; nothing is reported. */
	public static void start(Context context) {
	}
}

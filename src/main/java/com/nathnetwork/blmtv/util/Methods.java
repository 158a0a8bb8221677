/*
 * Holds the app's shared preferences, which OTRApp must set before resetPlayerSettings removes the
 * stored agent.
 */
package com.nathnetwork.blmtv.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Methods {

	public static SharedPreferences prefs;

	public static void resetPlayerSettings(Context ctx) {
		prefs.edit().remove("agent").commit();
	}
}

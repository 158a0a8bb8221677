/*
 * At app start, stores the application context and the private preferences file in static fields
 * for other code.
 */
package com.nathnetwork.blmtv.util;

import android.app.Application;
import android.content.Context;

public class OTRApp extends Application {

	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		Methods.prefs = getSharedPreferences("com.nathnetwork.blmtv", MODE_PRIVATE);
	}
}

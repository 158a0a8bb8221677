// Stand-in for an ads SDK class: it reads settings from the Java system properties.
package com.google.android.gms.internal.ads;

public final class mF {
	private static final mF instance = new mF();

	public static mF C() {
		return instance;
	}

	public String c(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}

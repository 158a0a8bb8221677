package com.nathnetwork.blmtv.encryption;

import android.util.Base64;

public final class Encrypt {

	// A stored value is kept as Base64 of its UTF-8 text.
	public static String decrypt(String stored) {
		// Malformed Base64 makes decode throw IllegalArgumentException.
		return new String(Base64.decode(stored, Base64.DEFAULT));
	}
}

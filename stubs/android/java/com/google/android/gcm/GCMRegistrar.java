// Stand-in for Google's GCM client library com.google.android.gcm.GCMRegistrar, not the real one.
// No network: register gives this device a random id, kept in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String REG_ID = "regId";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	// nothing to check without Google services
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(REG_ID, UUID.randomUUID().toString()).commit();
	}
}

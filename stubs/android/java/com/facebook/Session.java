// Stand-in for the Facebook Android SDK's com.facebook.Session, not the real one.
// Opens at once for this device's account (System property facebook.account); the token is that account id.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;

	private final String token;
	private SessionState state = SessionState.OPENED;

	private Session(String token) {
		this.token = token;
	}

	public static Session getActiveSession() {
		return active;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active = new Session(System.getProperty("facebook.account", "100001"));
		if (callback != null) {
			callback.call(active, active.state, null);
		}
		return active;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return token;
	}

	// no login screen is ever started, so there is no result to take
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}

// Stand-in for the Facebook Android SDK's com.facebook.SessionState, not the real one.
package com.facebook;

public enum SessionState {
	OPENED, CLOSED
}

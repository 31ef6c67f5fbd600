/*
 * A shared base activity that hides the title bar and keeps a static visibility flag, set in
 * onResume and cleared in onPause. While it is resumed, it listens for the
 * "me.frend.wordswipe.handleApiError" broadcast. On receiving it, the activity shows a toast,
 * clears the stored session credentials and opens SigninMenu with a zoom transition.
 */
package me.frend.wordswipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

public class BaseActivity extends Activity {

    // Request code used to invoke sign in user interactions.
    static final int REQUEST_SIGN_IN = 1;

    // Request code for an activity that may lead to a new game
    static final int REQUEST_MAYBE_START_NEW_GAME = 0;
    static final int RESULT_USER_STARTED_NEW_GAME = 2;
	static final int RESULT_SIGNED_IN = 3;

	/**
	 * Static, so one flag is shared by every instance of every subclass, and the last onResume or
	 * onPause call sets it.
	 */
	protected static boolean isVisible = false;
	
	private HandleApiErrorBroadcastReceiver handleApiErrorBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleApiErrorBroadcastReceiver = new HandleApiErrorBroadcastReceiver();
		// Android requires title features to be requested before content is set, so subclasses
		// must call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void onResume() {
	     super.onResume();
	     
	     setIsVisible(true);
	     
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("me.frend.wordswipe.handleApiError");
	     // The receiver is registered only while the activity is resumed, and onPause unregisters
	     // it, so these two calls must stay paired.
	     registerReceiver(handleApiErrorBroadcastReceiver, intentFilter);
	}

	protected void onPause() {
	    super.onPause();
	    unregisterReceiver(handleApiErrorBroadcastReceiver);
	    
	    setIsVisible(false);
	    
	}


	public static void setIsVisible(boolean isVisible) {
		BaseActivity.isVisible = isVisible;
	}

	public static boolean isVisible() {
		return isVisible;
	}

	public void restart_on_crash() {

		Toast toast = Toast.makeText(getApplicationContext(), "Oops ... something went wrong", Toast.LENGTH_SHORT);
		toast.show();

		// Session credentials are cleared before sign-in opens, so SigninMenu starts without the
		// stored session.
		PreferenceModel.clearSessionCreds(this);
		Intent intent = new Intent(this, SigninMenu.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

	}	
	
	
	private class HandleApiErrorBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			restart_on_crash();
		}
	}
	
	
}

/*
 * Base activity that shares startup and error handling: it hides the title bar, locks portrait
 * orientation, and on creation asks the server which client versions are supported, opening the
 * store listing when this build is outside that range. While the activity is resumed it listens
 * for the API-error broadcast, and receiving one clears the session credentials and opens the
 * sign-in screen. A static flag shared by every subclass records whether one of them is currently
 * resumed.
 */
package me.frend.wordswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import me.frend.wordswipe.api.SupportedClients;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;

public class RoboBaseActivity extends RoboActivity {

	//codes for starting new activities
	static final int REQUEST_MAYBE_START_NEW_GAME = 0;
	static final int REQUEST_SIGN_IN = 1;

	static final int RESULT_USER_STARTED_NEW_GAME = 2;
	static final int RESULT_SIGNED_IN = 3;

	
	/**
	 * Static, so one value serves every subclass; onResume sets it true and onPause sets it false.
	 */
	protected static boolean isVisible = false;
	private HandleApiErrorBroadcastReceiver handleApiErrorBroadcastReceiver;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // Created once per activity instance, then registered on each resume and unregistered on
        // each pause.
        handleApiErrorBroadcastReceiver = new HandleApiErrorBroadcastReceiver();
        checkClientVersion();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setIsVisible(true);
		
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("me.frend.wordswipe.handleApiError");
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Registered in onResume and unregistered in onPause, so only the foreground activity
        // handles errors; the two calls must stay paired, because unregistering a receiver that is
        // not registered throws.
        registerReceiver(handleApiErrorBroadcastReceiver, intentFilter);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(handleApiErrorBroadcastReceiver);
		setIsVisible(false);

	}
	
	
	public static void setIsVisible(boolean visible) {
		isVisible = visible;
	}

	public static boolean isVisible() {
		return isVisible;
	}
	
	
	/**
	 * Clears the session credentials before opening sign-in, so isRegistered turns false and the
	 * user has to sign in again.
	 */
	public void restart_on_crash() {
		Toast toast = Toast.makeText(getApplicationContext(),
				"Oops ... something went wrong", Toast.LENGTH_SHORT);
		toast.show();
		
		PreferenceModel.clearSessionCreds(this);
		
		Intent myIntent = new Intent(this, SigninMenu.class); 
		startActivity(myIntent);
		
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		
	}
	
	/**
	 * Non-static inner class, so it can call restart_on_crash on its enclosing activity.
	 */
	private class HandleApiErrorBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			restart_on_crash();
		}
	}
	
	protected void checkClientVersion() {
		
		SupportedClients check = new SupportedClients() {
			@Override
			protected void onJsonResponseReceived(JSONObject jsonResponse)
					throws JSONException {
				// Example: with min 3 and max 5, a build at 6 or at 2 opens the store listing,
				// while 3 to 5 inclusive passes.
				int min = jsonResponse.getInt("min");
				int max = jsonResponse.getInt("max");
				if(min > Constants.CLIENT_VERSION || max < Constants.CLIENT_VERSION){
					try {
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setData(Uri.parse("market://details?id=com.example"));
					    RoboBaseActivity.this.startActivity(intent);
					} catch (Exception e) {
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example"));
					    RoboBaseActivity.this.startActivity(intent);
					}
				}
			}
			@Override
			protected void onErrorResponseReceived() {
			}
		};
		check.execute(new BasicNameValuePair("", ""));
	}
}

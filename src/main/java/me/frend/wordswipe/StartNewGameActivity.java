/*
 * Menu activity that starts a practice round, opens the friends screen, queues the player for a
 * random opponent or opens the how-to-play page in a browser. It binds to SoundEffectService in
 * onCreate and unbinds in onDestroy, keeping the service reference only while connected so the
 * practice button can play the intro. A RESULT_USER_STARTED_NEW_GAME result from the friends
 * screen is passed back to this screen's caller and closes it, and a successful enqueue response
 * closes it too.
 */
package me.frend.wordswipe;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import me.frend.wordswipe.api.Enqueue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Menu for starting a new game against a random opponent, a Facebook friend, or as practice.
 *
 */
@ContentView(R.layout.startnewgame)
public class StartNewGameActivity extends RoboBaseActivity {
	@InjectView(R.id.startNewGameLayout)
	LinearLayout startNewGameLayout;

	/**
	 * Null until onServiceConnected and again after the service disconnects, so callers check it
	 * first.
	 */
	protected SoundEffectService soundEffectService;
	ServiceConnection soundEffectServiceConnection;

	private static final String TAG = "StartNewGameActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, SoundEffectService.class);
		soundEffectServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName component, IBinder service) {
				soundEffectService = ((SoundEffectService.Binder)service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName component) {
				soundEffectService = null;
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not running, so its onCreate runs before
		// this connection's onServiceConnected.
		bindService(i, soundEffectServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startNewGameLayout.setBackgroundResource(R.drawable.bg);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate and must pass the same connection object.
		unbindService(soundEffectServiceConnection);
	}

	public void onFacebookClicked(View v) {
		Intent i = new Intent(this, FacebookFriendsActivity.class);
		this.startActivityForResult(i, REQUEST_MAYBE_START_NEW_GAME);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_USER_STARTED_NEW_GAME from the Facebook friends screen is passed through with the same data, and
		// this menu then closes.
		if (requestCode == REQUEST_MAYBE_START_NEW_GAME && resultCode == RESULT_USER_STARTED_NEW_GAME) {
			setResult(RESULT_USER_STARTED_NEW_GAME, data);
			finish();
		}
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
	}

	// move over to random matching mode
	public void onRandomClicked(View v) {
		// RandomMatching.queued is static, so while it stays true a second tap, or another
		// instance of this screen, sends no further enqueue request.
		if (!RandomMatching.queued) {
			RandomMatching.queued = true;
			startSearchingForOpponent();
		}
	}

	public void onHowToPlayClicked(View v) {
		Log.i(TAG, "how to play clicked");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wordswipe.example/static/how-to-play.html"));
		startActivity(intent);
	}

	public void onPracticeClicked(View v) {
		// A click that arrives before the service connects starts the round without the intro.
		if (soundEffectService != null) {
			soundEffectService.playSoundIntro();
		}
		startActivity(new Intent(this, PracticeGameActivity.class));
	}

	/**
	 * Sends an enqueue request with the stored user ID; a response closes this menu and an error
	 * response calls restart_on_crash.
	 */
	protected void startSearchingForOpponent() {
		Enqueue enq = new Enqueue() {
			@Override
			protected void onResponseReceived() {
				StartNewGameActivity.this.finish();
			}

			@Override
			protected void onError(JSONObject response) {
				super.onError(response);
			}

			@Override
			protected void onErrorResponseReceived() {
				StartNewGameActivity.this.restart_on_crash();
			}
		};
		enq.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)));
	}


}

/*
 * Settings screen for a practice round that shows the stored round time and shake-to-reset choice,
 * writes them back to PreferenceModel on every pause, and launches PracticeGameActivity. onResume
 * refreshes the background and labels the play button Resume when PausedGameManager holds a paused
 * practice game, otherwise Play.
 */
package me.frend.wordswipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * A screen in which practice game settings can be chosen and the practice game started.
 *
 */
@ContentView(R.layout.startpracticegame)
public class StartPracticeGameActivity extends RoboBaseActivity {
	@InjectView(R.id.startPracticeGameLayout)
	TableLayout startPracticeGameLayout;

	@InjectView(R.id.spinnerTime)
	Spinner gameTime;

	@InjectView(R.id.practicePlayButton)
	Button playButton;

	@InjectView(R.id.buttonShakeToReset)
	ToggleButton buttonShakeToReset;

	ArrayAdapter gameTimeAdapter;

	private static final String TAG = "StartPracticeGameActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// PreferenceModel.gameTime holds a position in R.array.times, not a time value, so
		// reordering that array changes what saved settings select.
		gameTimeAdapter = ArrayAdapter.createFromResource( this, R.array.times, android.R.layout.simple_spinner_item );
		gameTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gameTime.setAdapter(gameTimeAdapter);
		gameTime.setSelection(PreferenceModel.gameTime);
		buttonShakeToReset.setChecked(PreferenceModel.shake);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Settings are saved on pause, before a round started from here reads them, so choices
		// persist whenever the screen leaves view, not only when it is destroyed.
		PreferenceModel.shake = buttonShakeToReset.isChecked();
		PreferenceModel.gameTime = gameTime.getSelectedItemPosition();
		PreferenceModel.savePreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on each resume rather than once in onCreate, so it follows whatever
		// PreferenceModel.gameBackground returns at that moment; requestLayout then asks for a new
		// layout pass.
		startPracticeGameLayout.setBackgroundResource(PreferenceModel.gameBackground());
		startPracticeGameLayout.requestLayout();
		// Checked on every resume because a practice game can be paused or finished while this
		// screen is out of view.
		if (PausedGameManager.getPracticeGame() != null) {
			playButton.setText("Resume");
		} else {
			playButton.setText("Play");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
	}

	@Override
	public void onStop(){
		super.onStop();
	}




	/**
	 * Starts PracticeGameActivity the same way whether the label reads Play or Resume.
	 */
	public void onPlayClicked(View v) {
		startActivity(new Intent(this, PracticeGameActivity.class));
	}



}

/*
 * Lets the user edit button color, game background and notification preferences held in static
 * PreferenceModel fields. onCreate loads the saved values into the spinners and the toggle, and a
 * background pick repaints the screen at once. onPause copies the three controls back to
 * PreferenceModel and saves them, so changes persist when the screen is left.
 */
package me.frend.wordswipe;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.gameoptions)
public class GameOptions extends RoboBaseActivity implements AdapterView.OnItemSelectedListener {
	@InjectView(R.id.scrollViewOptions)
	ScrollView optionsLayout;
	ArrayAdapter buttonColorAdapter;
	@InjectView(R.id.spinnerButtonColor)
	Spinner buttonColor;
	ArrayAdapter swipeColorAdapter;
	Spinner swipeColor;
	ArrayAdapter gameBackgroundAdapter;
	@InjectView(R.id.spinnerGameBackground)
	Spinner gameBackground;
	ArrayAdapter screenOrientationAdapter;
	Spinner screenOrientation;
	@InjectView(R.id.buttonToggleNotifications)
	ToggleButton buttonToggleNotifications;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		optionsLayout.setBackgroundResource(PreferenceModel.gameBackground());
		
		buttonColorAdapter = ArrayAdapter.createFromResource(this, R.array.buttonColor, android.R.layout.simple_spinner_item);
		buttonColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		buttonColor.setAdapter(buttonColorAdapter);
		// Spinner positions map one-to-one to the stored int, so the saved value must be a valid
		// index into R.array.buttonColor.
		buttonColor.setSelection(PreferenceModel.buttonColor);
		
		gameBackgroundAdapter = ArrayAdapter.createFromResource(this, R.array.gameBackground, android.R.layout.simple_spinner_item);
		gameBackgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gameBackground.setAdapter(gameBackgroundAdapter);
		gameBackground.setSelection(PreferenceModel.gameBackground);
		// Only the background spinner gets a listener; the button color choice is read just once,
		// in onPause.
		gameBackground.setOnItemSelectedListener(this);
		
		buttonToggleNotifications.setChecked(PreferenceModel.notifications);
	}
	
	public void onPause() {
		super.onPause();
		
		PreferenceModel.notifications = buttonToggleNotifications.isChecked();
		PreferenceModel.buttonColor = buttonColor.getSelectedItemPosition();
		PreferenceModel.gameBackground = gameBackground.getSelectedItemPosition();
		
		PreferenceModel.savePreferences(this);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The field is updated first and the layout is then repainted from
		// PreferenceModel.gameBackground(), so the screen shows the choice before it is saved.
		if(parent == gameBackground) {
			PreferenceModel.gameBackground = position;
			optionsLayout.setBackgroundResource(PreferenceModel.gameBackground());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}

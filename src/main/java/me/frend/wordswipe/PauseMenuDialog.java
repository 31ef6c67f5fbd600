package me.frend.wordswipe;

import android.app.Dialog;
import android.view.View;

/**
 * The pause menu of a round: resume, finish the round or go back to the menu.
 */
public class PauseMenuDialog extends Dialog {

	public PauseMenuDialog(final AbstractGameActivity activity) {
		super(activity);
		setContentView(R.layout.pausemenu);
		findViewById(R.id.buttonResume).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onUnpauseGame(v);
			}
		});
		findViewById(R.id.buttonFinishRound).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onFinishRound(v);
			}
		});
		findViewById(R.id.buttonBackToMenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onBackToMenu(v);
			}
		});
	}
}

/*
 * Keeps the current board and round detail in the application object so that screens can share
 * them. On start it installs a RoboGuice injector whose default module is overridden by this
 * game's module, then initializes PausedGameManager.
 */
package me.frend.wordswipe;

import android.app.Application;

import com.google.inject.util.Modules;

import me.frend.wordswipe.model.RoundDetail;

import roboguice.RoboGuice;

@SuppressWarnings("deprecation")
public class WordSwipeApplication extends Application {

	private static int onCreateCounter = 0;

	private BoggleBoardModel currentBoard;
	private RoundDetail currentRoundDetail;

	public BoggleBoardModel getCurrentBoard() {
		return currentBoard;
	}

	public void setCurrentBoard(BoggleBoardModel board) {
		currentBoard = board;
	}

	public RoundDetail getCurrentRoundDetail() {
		return currentRoundDetail;
	}

	public void setCurrentRoundDetail(RoundDetail roundDetail) {
		currentRoundDetail = roundDetail;
	}

	public void onCreate() {

		// With Modules.override, any binding in WordSwipeGuiceModule replaces the default binding
		// for the same type.
		RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
				Modules.override(RoboGuice.newDefaultRoboModule(this))
						.with(new WordSwipeGuiceModule(this)));

		PausedGameManager.initialize(this);

	}

}

/*
 * Shows one game's scoreboard: player names, per-turn scores, totals, a marker on the turn being
 * played, and either a Play or a Done button. Each onResume redraws everything from GameManager's
 * current game, so the activity keeps no copy of the game itself. Tapping an opened round row, or
 * Play, builds a BoggleBoardModel for that puzzle, stores it on the application as the current
 * board and starts the next activity. A SoundEffectService is bound in onCreate and unbound in
 * onDestroy, and plays the intro sound when it is connected.
 */
package me.frend.wordswipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.inject.Inject;

import me.frend.wordswipe.model.GameInProgress;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.gameinprogress)
public class GameInProgressActivity extends RoboBaseActivity {
	private static final String TAG = "GameInProgressActivity";
	/**
	 * Set by the connection callback once binding finishes and cleared on disconnect; it stays
	 * null until then, so every use must check it.
	 */
	protected SoundEffectService soundEffectService;
	ServiceConnection soundEffectServiceConnection;

	@Inject
    GameManager gameManager;
	@Inject
	WordSwipeApplication application;

	@InjectView(R.id.gameInProgressLayout)
	RelativeLayout gameInProgressLayout;
	@InjectView(R.id.playerAHandle)
	TextView playerAHandle;
	@InjectView(R.id.playerBHandle)
	TextView playerBHandle;
	@InjectView(R.id.scoreA1)
	TextView scoreA1;
	@InjectView(R.id.scoreB1)
	TextView scoreB1;
	@InjectView(R.id.scoreA2)
	TextView scoreA2;
	@InjectView(R.id.scoreB2)
	TextView scoreB2;
	@InjectView(R.id.scoreA3)
	TextView scoreA3;
	@InjectView(R.id.scoreB3)
	TextView scoreB3;
	@InjectView(R.id.scoreATotal)
	TextView scoreATotal;
	@InjectView(R.id.scoreBTotal)
	TextView scoreBTotal;
	@InjectView(R.id.buttonPlay)
	Button playButton;
	@InjectView(R.id.buttonDone)
	Button doneButton;
	@InjectView(R.id.scoresTableRound1)
	TableRow rowRound1;
	@InjectView(R.id.scoresTableRound2)
	TableRow rowRound2;
	@InjectView(R.id.scoresTableRound3)
	TableRow rowRound3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent(this, SoundEffectService.class);
		soundEffectServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				GameInProgressActivity.this.soundEffectService = ((SoundEffectService.Binder) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				GameInProgressActivity.this.soundEffectService = null;
			}
		};
		// BIND_AUTO_CREATE starts the service if needed; the matching unbindService in onDestroy
		// must be given this same connection object.
		this.bindService(i, soundEffectServiceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * humanRound is the 1-based round the row stands for; setOnClickListener replaces any earlier
	 * listener, so calling this again on every resume does not stack handlers.
	 */
	protected void addClickHandlerToRow(final int humanRound, TableRow row) {
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BoggleBoardModel b = new BoggleBoardModel();
				b.fetch(gameManager.getCurrentGame().getPuzzleIdForRound(humanRound), humanRound);
				GameInProgressActivity.this.application.setCurrentBoard(b);

				Intent i = new Intent(GameInProgressActivity.this,
						RoundSummaryActivity.class);
				i.putExtra("humanRound", humanRound);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUiFromGame(gameManager.getCurrentGame());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unbindService(soundEffectServiceConnection);
	}

	/**
	 * scores holds six turn slots in the order A1, B1, A2, B2, A3, B3, and currentRound indexes
	 * the same slots, so even values are player A's turns and odd ones player B's. A negative
	 * score means the turn is unplayed and leaves that cell's text unchanged.
	 */
	protected void setUiFromGame(GameInProgress game) {
		playerAHandle.setText(game.nameOfPlayerA());
		playerBHandle.setText(game.nameOfPlayerB());
		if ( game.scores[0] >= 0 ) { scoreA1.setText(Integer.toString(game.scores[0],10)); }
		if ( game.scores[1] >= 0 ) { scoreB1.setText(Integer.toString(game.scores[1],10)); }
		if ( game.scores[2] >= 0 ) { scoreA2.setText(Integer.toString(game.scores[2],10)); }
		if ( game.scores[3] >= 0 ) { scoreB2.setText(Integer.toString(game.scores[3],10)); }
		if ( game.scores[4] >= 0 ) { scoreA3.setText(Integer.toString(game.scores[4],10)); }
		if ( game.scores[5] >= 0 ) { scoreB3.setText(Integer.toString(game.scores[5],10)); }

		// When A's score is hidden, the cell of round humanRoundBeforeLocalModification (1 to 3)
		// shows Hidden; any other value hides nothing.
		boolean hideAScore = game.shouldHidePlayerAScore();
		if ( hideAScore ) {
			switch ( game.humanRoundBeforeLocalModification() ) {
			case 1:
				scoreA1.setText("Hidden");
				break;
			case 2:
				scoreA2.setText("Hidden");
				break;
			case 3:
				scoreA3.setText("Hidden");
				break;
			default:
				break;
			}
		}

		// The marker goes in the cell for currentRound and overwrites any score written above; for
		// example currentRound 3 marks scoreB2. Values above 5 mark nothing.
		if ( !game.isGameOver() ) {
			if ( game.isCurrentUsersTurn() ) {
				switch ( game.currentRound ) {
				case 0:
					scoreA1.setText("Your turn");
					break;
				case 1:
					scoreB1.setText("Your turn");
					break;
				case 2:
					scoreA2.setText("Your turn");
					break;
				case 3:
					scoreB2.setText("Your turn");
					break;
				case 4:
					scoreA3.setText("Your turn");
					break;
				case 5:
					scoreB3.setText("Your turn");
					break;
				default:
					break;
				}
			} else {
				switch ( game.currentRound ) {
				case 0:
					scoreA1.setText("Next up");
					break;
				case 1:
					scoreB1.setText("Next up");
					break;
				case 2:
					scoreA2.setText("Next up");
					break;
				case 3:
					scoreB2.setText("Next up");
					break;
				case 4:
					scoreA3.setText("Next up");
					break;
				case 5:
					scoreB3.setText("Next up");
					break;
				default:
					break;
				}
			}
		}

		scoreATotal.setText(Integer.toString(game.playerAScoreTotal(),10));
		scoreBTotal.setText(Integer.toString(game.playerBScoreTotal(),10));

		// Done appears once the game is over or while waiting on the other player; Play appears
		// only when it is this user's turn in a game still running.
		if ( game.isGameOver() || !game.isCurrentUsersTurn() ) {
			doneButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
		} else {
			playButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
		}

		// Unhidden, row N opens once currentRound passes 2N-2 (row 1 above 0, row 2 above 2, row 3
		// above 4); hidden, rows 1 and 2 open two turns later and row 3 never opens. For example
		// currentRound 3 opens rows 1 and 2 unhidden, but only row 1 when hidden.
		if ( hideAScore ) {
			if ( game.currentRound > 2 ) {
				addClickHandlerToRow(1, rowRound1);
			}
			if ( game.currentRound > 4 ) {
				addClickHandlerToRow(2, rowRound2);
			}
		} else {
			if ( game.currentRound > 0 ) {
				addClickHandlerToRow(1, rowRound1);
			}
			if ( game.currentRound > 2 ) {
				addClickHandlerToRow(2, rowRound2);
			}
			if ( game.currentRound > 4 ) {
				addClickHandlerToRow(3, rowRound3);
			}
		}
	}

	public void onDoneClicked(View v) {
		finish();
	}

	public void onPlayClicked(View v) {
		BoggleBoardModel b = new BoggleBoardModel();
        // The board for the current puzzle is fetched and stored on the application before
        // MultiplayerGameActivity starts, so it is already in place when that activity runs.
        b.fetch(gameManager.getCurrentGame().getCurrentPuzzleId(), gameManager.getCurrentGame().humanRound() );
        application.setCurrentBoard(b);
        startActivity(new Intent(this, MultiplayerGameActivity.class));
		// the sound service binds asynchronously and may not be connected yet
		if ( soundEffectService != null ) {
			soundEffectService.playSoundIntro();
		}
	}
}

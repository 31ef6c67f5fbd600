/*
 * Plays random-opponent games between the app and a simulated second device. startRandomGame signs
 * in, queues through the start screen, has the other device queue and forces an update so a
 * your-turn game appears; the tests then play a round by swiping the board's first word, finish or
 * leave it, and check the summary, the game screen and the lists. refresh sends the update service
 * a now action so the tests don't depend on the periodic poll. landing and bob are set by
 * startRandomGame and read by the tests afterwards.
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class MultiplayerTest extends AppTestBase {

	Landing landing;
	OtherDevice bob;

	/** A push-like "now" start of the update service, as the tests can't wait for the 20 s poll. */
	void refresh() {
		host.app.startService(new Intent(host.app, GameStatusUpdateService.class).setAction("now"));
		host.idle();
	}

	/**
	 * Reads the status text, the TextView with id 1001, of the given row.
	 */
	static String status(GamesInProgressView list, int row) {
		return ((TextView) list.layoutElements.get(row).findViewById(1001)).getText().toString();
	}

	/** ann picks a random opponent, bob queues next: a game with ann as player A. */
	void startRandomGame() throws Exception {
		signIn("ann@example.com", "ann");
		bob = new OtherDevice("bob@example.com", "bob");
		landing = host.launch(Landing.class);
		click(R.id.buttonStartGame);
		((ViewGroup) host.top().findViewById(R.id.startNewGameLayout)).getChildAt(0).performClick(); // Random
		// After the random choice Landing is on top again, showing the queued layout with an
		// animated spinner until the other device queues and refresh runs.
		host.idle();
		assertEquals(landing, host.top());
		assertEquals(View.VISIBLE, landing.queuedLayout.getVisibility());
		assertTrue(landing.queuedSpinner.getBackground() instanceof AnimationDrawable);
		bob.call("enqueue", new JSONObject());
		refresh();
		assertEquals(View.GONE, landing.queuedLayout.getVisibility());
		// Once paired, exactly one game is under your turn, its row holding an avatar view with id
		// 1003.
		assertEquals(1, landing.gamesYourTurn.layoutElements.size());
		assertEquals("Your turn to start round 1", status(landing.gamesYourTurn, 0));
		assertTrue(landing.gamesYourTurn.layoutElements.get(0).findViewById(1003) instanceof FacebookAvatarImageView);
	}

	@Test
	public void randomOpponentGameAppearsUnderYourTurn() throws Exception {
		startRandomGame();
		assertEquals(View.GONE, landing.gamesTheirTurn.getVisibility());
	}

	/** Swipes the board's first word. */
	void swipeFirstWord(AbstractGameActivity game) {
		BoggleBoardModel board = game.application.getCurrentBoard();
		// The path holds the tile indices of the first solution word, and each tile's screen
		// position is fed to onTouch directly, bypassing the table's dispatch.
		List<Integer> path = board.getWordTiles(board.solution[0]);
		int action = MotionEvent.ACTION_DOWN;
		for (int i : path) {
			// the first move only lets go of the tile under the finger
			for (int n = action == MotionEvent.ACTION_DOWN ? 1 : 2; n > 0; n--) {
				game.onTouch(null, MotionEvent.obtain(0, 0, action, game.letBt[i].screenX, game.letBt[i].screenY, 0));
			}
			action = MotionEvent.ACTION_MOVE;
		}
		// UP at (0, 0) ends the swipe so the word is scored.
		game.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void playedRoundUploadsAndSummaryShowsBothPlayersWords() throws Exception {
		startRandomGame();
		landing.gamesYourTurn.layoutElements.get(0).performClick();
		host.idle();
		GameInProgressActivity gip = (GameInProgressActivity) host.top();
		assertEquals("Your turn", gip.scoreA1.getText().toString());
		click(R.id.buttonPlay);
		MultiplayerGameActivity game = (MultiplayerGameActivity) host.top();
		swipeFirstWord(game);
		int score = game.boardController.score;
		assertTrue(score > 0);
		click(R.id.pauseButton);
		game.pauseMenu.findViewById(R.id.buttonFinishRound).performClick();
		host.idleFor(4000);
		RoundSummaryActivity summary = (RoundSummaryActivity) host.top();
		assertEquals(1, summary.wordDetailsAdapter.getCount());
		// The opponent hasn't played, so their score shows ?; after Next the game screen shows
		// this round's score and the opponent as next up.
		assertEquals("?", summary.playerBScore.getText().toString());
		click(R.id.buttonNext);
		assertEquals(String.valueOf(score), gip.scoreA1.getText().toString());
		assertEquals("Next up", gip.scoreB1.getText().toString());
		click(R.id.buttonDone);
		host.waitFor(() -> landing.gamesTheirTurn.layoutElements.size() == 1);
		assertEquals(View.GONE, landing.gamesYourTurn.getVisibility());

		// The opponent reports round 1 with a score of 7 and two comma-terminated entries in each
		// list; the round summary then holds 3 rows, one word from this user and two from the
		// opponent.
		bob.call("round_finished", new JSONObject().put("game_id", landing.gameManager.getCurrentGame().id).put("round", "1").put("score", "7")
				.put("found_words", "1,2,").put("word_scores", "3,4,"));
		refresh();
		assertEquals("Your turn to start round 2", status(landing.gamesYourTurn, 0));
		landing.gamesYourTurn.layoutElements.get(0).performClick();
		host.idle();
		((GameInProgressActivity) host.top()).rowRound1.performClick();
		host.idle();
		summary = (RoundSummaryActivity) host.top();
		assertEquals(3, summary.wordDetailsAdapter.getCount());
		assertEquals("7", summary.playerBScore.getText().toString());
		assertEquals("2 words found", summary.playerBWordCount.getText().toString());
	}

	@Test
	public void roundLeftMidwayResumesFromFinishYourTurn() throws Exception {
		startRandomGame();
		landing.gamesYourTurn.layoutElements.get(0).performClick();
		host.idle();
		click(R.id.buttonPlay);
		MultiplayerGameActivity game = (MultiplayerGameActivity) host.top();
		swipeFirstWord(game);
		int score = game.boardController.score;
		// Going back mid-round and then Done keeps the round: its row reads Finish your turn!, and
		// opening it returns to the game with the same score and the pause menu showing.
		host.back();
		click(R.id.buttonDone);
		host.waitFor(() -> landing.gamesYourTurn.layoutElements.size() == 1
				&& "Finish your turn!".equals(status(landing.gamesYourTurn, 0)));
		landing.gamesYourTurn.layoutElements.get(0).performClick();
		host.idle();
		game = (MultiplayerGameActivity) host.top();
		assertEquals(score, game.boardController.score);
		assertTrue(game.pauseMenu.isShowing());
		game.pauseMenu.findViewById(R.id.buttonFinishRound).performClick();
		host.idleFor(4000);
		assertTrue(host.top() instanceof RoundSummaryActivity);
		// the resumed round is used up, also for the preferences a restart reads
		PausedGameManager.initialize(host.app);
		assertNull(PausedGameManager.getMultiplayerGame(landing.gameManager.getCurrentGame().id));
	}
}

/*
 * Tests the single-player practice round: swiping words on the 4 × 4 board, scoring and time
 * bonuses, rejected letters, undo by moving back, pausing, the summary screen, leaving and
 * resuming a round, practice setup, touch geometry and the board controller's answers. Touches go
 * through gameButtonsTable.dispatchTouchEvent at tile screen positions, taking the same path a
 * finger would. Helpers choose words from the board's solution: wordOfLength finds one with no
 * shorter solution word as its prefix, and deadEnd finds a two-tile move the board's trie rejects.
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

public class PracticeRoundTest extends AppTestBase {

	/**
	 * Calls the practice handler directly on StartNewGameActivity, which must be on top; depending
	 * on what is kept it resumes a left round or deals a new board.
	 */
	PracticeGameActivity practice() {
		((StartNewGameActivity) host.top()).onPracticeClicked(null);
		host.idle();
		return (PracticeGameActivity) host.top();
	}

	PracticeGameActivity startPractice() {
		signIn("ann@example.com", "ann");
		host.launch(Landing.class);
		click(R.id.buttonStartGame);
		PracticeGameActivity a = practice();
		// Tile 15's x exceeding tile 0's shows the board was laid out with screen positions before
		// any touch is sent.
		assertEquals(View.VISIBLE, a.gameButtonsTable.getVisibility());
		assertTrue(a.letBt[15].screenX > a.letBt[0].screenX);
		return a;
	}

	/**
	 * Each event is recycled after dispatch, so callers pass only the action and the screen point.
	 */
	static void touch(AbstractGameActivity a, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		a.gameButtonsTable.dispatchTouchEvent(e);
		e.recycle();
	}

	static void touch(AbstractGameActivity a, int action, int tile) {
		touch(a, action, a.letBt[tile].screenX, a.letBt[tile].screenY);
	}

	// a finger moves in several events: the first one past a tile lets the held tile go
	static void swipe(AbstractGameActivity a, List<Integer> path) {
		// Every tile, the first included, gets two MOVE events, so the finger lets go of the held
		// tile and then picks the next; UP on the last tile ends the swipe.
		touch(a, MotionEvent.ACTION_DOWN, path.get(0));
		for (int t : path) {
			touch(a, MotionEvent.ACTION_MOVE, t);
			touch(a, MotionEvent.ACTION_MOVE, t);
		}
		touch(a, MotionEvent.ACTION_UP, path.get(path.size() - 1));
	}

	// a word none of whose beginnings is a word too
	static String wordOfLength(BoggleBoardModel b, int min, int max) {
		List<String> words = Arrays.asList(b.solution);
		// A word is skipped when any prefix of three letters up to its length minus one is also a
		// solution, e.g. CART is skipped if CAR is a solution; the first word left within min and
		// max is returned, null if none.
		next: for (String w : words) {
			for (int n = 3; n < w.length(); n++)
				if (words.contains(w.substring(0, n))) continue next;
			if (w.length() >= min && w.length() <= max) return w;
		}
		return null;
	}

	// 16 * a + b for neighbours a, b where a starts a word and no word starts with a's letter then b's
	static int deadEnd(BoggleBoardModel b) {
		// i runs over all 256 ordered pairs of the 16 tiles, i / 16 the first and i % 16 the
		// second, e.g. 37 is tiles 2 and 5; the first pair that is adjacent, whose first letter
		// starts a trie entry and whose two letters start none, is returned, else -1.
		for (int i = 0; i < 256; i++)
			if (b.isNeighbor(i / 16, i % 16) && b.trieMap.get("" + b.board[i / 16]) != null
					&& b.trieMap.get("" + b.board[i / 16] + b.board[i % 16]) == null) return i;
		return -1;
	}

	/**
	 * countTextCurrent has one counter per word length from 3 to 7, the last for 7 or more: a
	 * 9-letter word reads index min(9, 7) - 3 = 4.
	 */
	static String count(PracticeGameActivity a, String word) {
		return a.countTextCurrent[Math.min(word.length(), 7) - 3].getText().toString();
	}

	@Test
	public void practiceRoundIsPlayedBySwipes() {
		PracticeGameActivity a = startPractice();
		BoggleBoardModel b = a.application.getCurrentBoard();
		// Each total label reads of followed by the stats entry one past its index.
		for (int i = 0; i < 5; i++)
			assertEquals("of " + b.stats[i + 1], a.countTextTotal[i].getText().toString());
		String word = wordOfLength(b, 3, 5);
		List<Integer> path = b.getWordTiles(word);
		swipe(a, path);
		// idleFor(200) lets the accepted word be processed before the score, word list and counter
		// are read.
		host.idleFor(200);
		assertEquals(b.valueOfWordPath(path), a.boardController.score);
		assertEquals(1, a.wordList.getCount());
		assertEquals(word, a.wordList.getItemAtPosition(0));
		assertEquals("1", count(a, word));

		// NewGame deals new boards until one holds a word of 6+ letters
		String longWord = null;
		// Up to 20 new boards are dealt; each must differ from the last and reset score, word list
		// and counters, until one holds a word of 6 to 16 letters.
		for (int i = 0; i < 20 && longWord == null; i++) {
			shadowOf(a).clickMenuItem(PracticeGameActivity.MENU_NEWGAME);
			host.idle();
			assertNotSame(b, b = a.application.getCurrentBoard());
			assertEquals(0, a.boardController.score);
			assertEquals(0, a.wordList.getCount());
			assertEquals("0", count(a, word));
			longWord = wordOfLength(b, 6, 16);
		}
		path = b.getWordTiles(longWord);
		long time = a.boardController.timeLeft;
		swipe(a, path);
		host.idleFor(200);
		// Each letter past five adds a second: a 7-letter word adds (7 - 5) × 1000 = 2000 ms,
		// checked within 200 ms since the clock runs during the swipe.
		assertEquals(time + (longWord.length() - 5) * 1000, a.boardController.timeLeft, 200);
		assertEquals(b.valueOfWordPath(path), a.boardController.score);
		assertEquals("1", count(a, longWord));
		int score = a.boardController.score;

		// a letter that leads nowhere buzzes and is dropped
		int from = deadEnd(b) / 16, to = deadEnd(b) % 16;
		ShadowVibrator.reset();
		touch(a, MotionEvent.ACTION_DOWN, from);
		touch(a, MotionEvent.ACTION_MOVE, to);
		touch(a, MotionEvent.ACTION_MOVE, to);
		// After the rejected move only the first tile's letter remains, the vibrator has run at
		// least 25 ms and the target tile is marked STATE_INVALID.
		assertEquals("" + b.board[from], a.newWord);
		assertEquals(Arrays.asList(from), a.currentWordTiles);
		assertTrue(shadowOf(a.vibrator).getMilliseconds() >= 25);
		assertEquals(TileView.STATE_INVALID, a.letBt[to].getState());
		touch(a, MotionEvent.ACTION_UP, to);

		// moving back one tile undoes a letter
		touch(a, MotionEvent.ACTION_DOWN, path.get(0));
		// The finger goes to tile 1, to tile 2, then back to tile 1, two events each; backing onto
		// the tile before removes the last letter, leaving two letters and two tiles.
		for (int t : new int[] {path.get(1), path.get(1), path.get(2), path.get(2), path.get(1), path.get(1)})
			touch(a, MotionEvent.ACTION_MOVE, t);
		assertEquals(longWord.substring(0, 2), a.newWord);
		assertEquals(path.subList(0, 2), a.currentWordTiles);
		touch(a, MotionEvent.ACTION_UP, path.get(1));

		// pause stops the clock, Resume goes on with the time left
		click(R.id.pauseButton);
		assertTrue(a.pauseMenu.isShowing());
		assertEquals(View.INVISIBLE, a.gameButtonsTable.getVisibility());
		time = a.boardController.timeLeft;
		// 3000 ms pass while paused with timeLeft unchanged; after Resume, 2000 ms take about that
		// much off, within 1000 ms.
		host.idleFor(3000);
		assertEquals(time, a.boardController.timeLeft);
		a.pauseMenu.findViewById(R.id.buttonResume).performClick();
		host.idleFor(2000);
		assertFalse(a.pauseMenu.isShowing());
		assertEquals(View.VISIBLE, a.gameButtonsTable.getVisibility());
		assertEquals(time - 2000, a.boardController.timeLeft, 1000);

		click(R.id.pauseButton);
		a.pauseMenu.findViewById(R.id.buttonFinishRound).performClick();
		host.waitFor(() -> host.top() instanceof PracticeRoundSummaryActivity);
		PracticeRoundSummaryActivity s = (PracticeRoundSummaryActivity) host.top();
		// The summary holds only the long word, as the first word was on a replaced board and the
		// rejected and undone swipes added nothing; its score is the round's total.
		assertEquals(String.valueOf(score), text(R.id.playerAScore));
		assertEquals("1 words found", text(R.id.playerAWordCount));
		assertEquals(1, s.wordDetailsAdapter.getCount());
		assertEquals(longWord, s.wordDetailsAdapter.getWordDetailForIndex(0).word);
		assertEquals(String.valueOf(score), s.wordDetailsAdapter.getWordDetailForIndex(0).playerAScore);

		// show all, then scroll: the centred word is traced with its points
		click(R.id.showAllWordsToggle);
		assertEquals(b.solution.length, s.wordDetailsAdapter.getCount());
		ListView list = s.wordSummaryListView;
		// Scrolls item 10 after the headers to the top; centre is the middle visible row minus the
		// header count, an adapter index, and the detail panel must show that word's text, points
		// and letter points, with exactly its tiles in STATE_VALID.
		list.setSelectionFromTop(list.getHeaderViewsCount() + 10, 0);
		host.idleFor(100);
		int centre = list.getFirstVisiblePosition() + list.getChildCount() / 2 - list.getHeaderViewsCount();
		String centred = s.wordDetailsAdapter.getWordDetailForIndex(centre).word;
		List<Integer> tiles = b.getWordTiles(centred);
		assertEquals(centred, text(R.id.wordScoreSummaryWordText));
		assertEquals(b.valueOfWordPath(tiles) + " Points", text(R.id.wordScoreSummaryTotalPointsText));
		assertEquals(b.letterPointsOfWordPath(tiles) + " Letter points", text(R.id.wordScoreSummaryLetterPointsText));
		for (int i = 0; i < 16; i++)
			assertEquals(tiles.contains(i), ((TileView) s.findViewById(a.letBt[i].getId())).getState() == TileView.STATE_VALID);
	}

	@Test
	public void leftRoundResumesAndSolutionOrTimeOverEndIt() {
		PracticeGameActivity a = startPractice();
		BoggleBoardModel b = a.application.getCurrentBoard();
		String word = wordOfLength(b, 3, 16);
		swipe(a, b.getWordTiles(word));
		// idleFor(1500) lets the word's handling settle before the state, the clock and the
		// running animation count are recorded.
		host.idleFor(1500);
		String state = a.serializeGameState();
		long time = a.boardController.timeLeft;
		int animating = ValueAnimator.getCurrentAnimationsCount();
		host.back();
		assertTrue(host.top() instanceof StartNewGameActivity);
		// the left round's board and its 16 tiles stop animating with it
		assertEquals(animating - 17, ValueAnimator.getCurrentAnimationsCount());

		// Practice again gives a new activity rebuilt from the kept round with the same serialized
		// state, board letters, time, score text, word list and counter, shown paused, and the
		// kept game is taken out of PausedGameManager.
		PracticeGameActivity r = practice();
		assertNotSame(a, r);
		assertEquals(state, r.serializeGameState());
		assertEquals(new String(b.board), new String(r.application.getCurrentBoard().board));
		assertEquals(time, r.boardController.timeLeft);
		assertEquals(String.valueOf(a.boardController.score), r.scoreText.getText().toString());
		assertEquals(1, r.wordList.getCount());
		assertEquals("1", count(r, word));
		assertTrue(r.pauseMenu.isShowing());
		assertNull(PausedGameManager.getPracticeGame());
		r.pauseMenu.findViewById(R.id.buttonResume).performClick();
		host.idleFor(1000);
		assertTrue(r.boardController.timeLeft < time);

		// Showing the solution ends the round; the summary lists the word found first.
		shadowOf(r).clickMenuItem(PracticeGameActivity.MENU_SOLUTION);
		host.waitFor(() -> host.top() instanceof PracticeRoundSummaryActivity);
		assertEquals(word, ((PracticeRoundSummaryActivity) host.top()).wordDetailsAdapter.getWordDetailForIndex(0).word);
		click(R.id.buttonNext);

		// a round over is not kept: the next practice is a new board, played until the time runs out
		PracticeGameActivity n = practice();
		assertEquals(0, n.boardController.score);
		assertFalse(n.gameIsPaused);
		// At 1000 ms before the round's time the practice screen is still on top; waitFor then
		// runs until the clock ends the round with no words.
		host.idleFor(PreferenceModel.gameTimeInMilliseconds() - 1000);
		assertSame(n, host.top());
		host.waitFor(() -> host.top() instanceof PracticeRoundSummaryActivity);
		assertEquals("0 words found", text(R.id.playerAWordCount));
	}

	@Test
	public void practiceSetupChoosesTimeAndResumes() {
		signIn("ann@example.com", "ann");
		// Setup offers three time options, the second reading 5 minutes, and starts from the
		// stored gameTime and shake preference with the button labelled Play.
		StartPracticeGameActivity s = host.launch(StartPracticeGameActivity.class);
		assertEquals(3, s.gameTime.getCount());
		assertEquals("5 minutes", s.gameTime.getItemAtPosition(1));
		assertEquals(PreferenceModel.gameTime, s.gameTime.getSelectedItemPosition());
		assertEquals(PreferenceModel.shake, s.buttonShakeToReset.isChecked());
		assertEquals("Play", s.playButton.getText().toString());
		boolean shake = !PreferenceModel.shake;
		s.gameTime.setSelection(1);
		s.buttonShakeToReset.setChecked(shake);
		// Play starts a round of about 5 × 60 × 1000 = 300000 ms and stores the choices: shake at
		// once, gameTime once preferences are reloaded.
		click(R.id.practicePlayButton);
		PracticeGameActivity a = (PracticeGameActivity) host.top();
		assertEquals(5 * 60 * 1000, a.boardController.timeLeft, 1000);
		assertEquals(shake, PreferenceModel.shake);
		PreferenceModel.loadPreferences(host.app);
		assertEquals(1, PreferenceModel.gameTime);

		host.back();
		assertSame(s, host.top());
		// Back to setup relabels the button Resume while a round is kept; ending that round
		// through the solution and Next returns to setup labelled Play.
		assertEquals("Resume", s.playButton.getText().toString());
		click(R.id.practicePlayButton);
		PracticeGameActivity r = (PracticeGameActivity) host.top();
		assertEquals(a.serializeGameState(), r.serializeGameState());
		shadowOf(r).clickMenuItem(PracticeGameActivity.MENU_SOLUTION);
		host.waitFor(() -> host.top() instanceof PracticeRoundSummaryActivity);
		click(R.id.buttonNext);
		assertSame(s, host.top());
		assertEquals("Play", s.playButton.getText().toString());
	}

	@Test
	public void touchesFindTilesWithinTheirDistances() {
		PracticeGameActivity a = startPractice();
		for (int i = 0; i < 16; i++)
			assertEquals(i, a.getClosest(a.letBt[i].screenX, a.letBt[i].screenY));
		assertEquals(0, a.getClosest(-500, -500));
		assertEquals(15, a.getClosest(5000, 5000));
		assertEquals(3, a.getClosest(5000, -500));

		BoggleBoardModel b = a.application.getCurrentBoard();
		List<Integer> p = b.getWordTiles(wordOfLength(b, 4, 16));
		// Distances scale with the tile size: a touch must be within 3/10 of a tile to grab it,
		// e.g. 30 px for a 100 px tile, and the finger must move a quarter tile (25 px) to let a
		// held tile go; the 2 px offsets land just outside or just inside each limit.
		int tile = a.gameButtonsTable.getTileSize(), grab = tile * 3 / 10, back = tile / 4;
		TileView first = a.letBt[p.get(0)], second = a.letBt[p.get(1)];
		touch(a, MotionEvent.ACTION_DOWN, first.screenX + grab + 2, first.screenY);
		assertEquals("", a.newWord);
		touch(a, MotionEvent.ACTION_DOWN, first.screenX, first.screenY + grab - 2);
		assertEquals(1, a.newWord.length());
		// the grabbed tile is held until the finger is a quarter tile away
		touch(a, MotionEvent.ACTION_MOVE, first.screenX - back + 2, first.screenY);
		assertSame(first, a.hoverTile);
		touch(a, MotionEvent.ACTION_MOVE, first.screenX - back - 2, first.screenY);
		assertNull(a.hoverTile);
		touch(a, MotionEvent.ACTION_MOVE, second.screenX + grab + 2, second.screenY);
		assertEquals(1, a.newWord.length());
		touch(a, MotionEvent.ACTION_MOVE, second.screenX + grab - 2, second.screenY);
		assertEquals(p.subList(0, 2), a.currentWordTiles);
		// backing up needs the finger within a quarter tile of the tile before
		touch(a, MotionEvent.ACTION_MOVE, first.screenX, first.screenY - back - 2);
		// Two events just outside a quarter tile keep both letters; one just inside drops the
		// second.
		touch(a, MotionEvent.ACTION_MOVE, first.screenX, first.screenY - back - 2);
		assertEquals(2, a.newWord.length());
		touch(a, MotionEvent.ACTION_MOVE, first.screenX, first.screenY - back + 2);
		assertEquals(p.subList(0, 1), a.currentWordTiles);
		// UP away from the tiles with two letters held leaves no word and no tiles.
		touch(a, MotionEvent.ACTION_UP, 0, 0);
		assertEquals("", a.newWord);
		assertTrue(a.currentWordTiles.isEmpty());

		// a parent that offers at most a size gets a square board of the smaller side
		a.gameButtonsTable.measure(View.MeasureSpec.makeMeasureSpec(4 * tile, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(8 * tile, View.MeasureSpec.AT_MOST));
		assertEquals(4 * tile, a.gameButtonsTable.getMeasuredWidth());
		assertEquals(4 * tile, a.gameButtonsTable.getMeasuredHeight());
	}

	@Test
	public void controllerAnswersAndPauseRoundTrip() {
		PracticeGameActivity a = startPractice();
		// a paused round with no words in the list comes back as it was
		String state = a.serializeGameState();
		// A fresh round has an empty word list and is paused, and restoring its own serialization
		// reproduces it.
		a.restoreGameStateFromStringSerialization(state);
		assertTrue(a.wordsDisplayList.isEmpty());
		assertEquals(state, a.serializeGameState());
		assertTrue(a.gameIsPaused);

		BoggleBoardModel b = a.application.getCurrentBoard();
		BoggleBoardController c = a.boardController;
		String w = b.solution[0];
		int[] score = new int[1];
		// The first two letters of a solution word are VALID_PARTIAL, while appending QZ to the
		// whole word gives INVALID_PARTIAL.
		assertEquals(BoggleBoardController.VALID_PARTIAL, c.isValidPrefix(w.substring(0, 2)));
		assertEquals(BoggleBoardController.INVALID_PARTIAL, c.isValidPrefix(w + "QZ"));
		// acceptWord writes the word's points into score[0] when it accepts; a wrong string on a
		// real path is INVALID_WORD, and a repeat is DUPLICATE_WORD and leaves the total at the
		// first word's value.
		assertEquals(BoggleBoardController.INVALID_WORD, c.acceptWord(w + "QZ", b.getWordTiles(w), score));
		assertEquals(BoggleBoardController.VALID_WORD, c.acceptWord(w, b.getWordTiles(w), score));
		assertEquals(b.valueOfWordPath(b.getWordTiles(w)), score[0]);
		assertEquals(BoggleBoardController.DUPLICATE_WORD, c.acceptWord(w, b.getWordTiles(w), score));
		assertEquals(score[0], c.score);
		// With isTimeLeft false a solution word is refused as INVALID_TIME, and userWordsStats[0]
		// reads 1 after the single accepted word.
		c.isTimeLeft = false;
		assertEquals(BoggleBoardController.INVALID_TIME, c.acceptWord(b.solution[1], b.getWordTiles(b.solution[1]), score));
		assertEquals(1, c.userWordsStats[0]);
	}
}

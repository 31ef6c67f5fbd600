package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

public class SoundTest extends AppTestBase {

	boolean played(ShadowSoundPool pool, String prefix) throws Exception {
		boolean any = false;
		for (Field f : R.raw.class.getFields())
			any |= f.getName().startsWith(prefix) && pool.wasResourcePlayed(f.getInt(null));
		return any;
	}

	// NewGame until the board holds a word of 7+ letters, long enough for the bonus sound
	String longWord(PracticeGameActivity a) {
		String word;
		while ((word = PracticeRoundTest.wordOfLength(a.application.getCurrentBoard(), 7, 16)) == null) {
			shadowOf(a).clickMenuItem(PracticeGameActivity.MENU_NEWGAME);
			host.idle();
		}
		return word;
	}

	@Test
	public void practiceRoundPlaysItsSounds() throws Exception {
		signIn("ann@example.com", "ann");
		host.launch(Landing.class);
		SoundEffectService sfx = host.service(SoundEffectService.class);
		assertFalse(sfx.soundLoadingComplete);
		host.idleFor(1100);
		assertTrue(sfx.soundLoadingComplete);
		// every sample but the music is loaded under its own id
		ShadowSoundPool pool = shadowOf(sfx.soundPool);
		for (int id : sfx.soundSampleIds.keySet())
			sfx.playSound(id);
		for (Field f : R.raw.class.getFields())
			assertEquals(f.getName(), !f.getName().endsWith("tro"), pool.wasResourcePlayed(f.getInt(null)));
		pool.clearPlayed();

		click(R.id.buttonStartGame);
		((StartNewGameActivity) host.top()).onPracticeClicked(null);
		host.idle();
		assertEquals(State.STARTED, shadowOf(sfx.introMusicPlayer).getState());
		PracticeGameActivity a = (PracticeGameActivity) host.top();
		BoggleBoardModel b = a.application.getCurrentBoard();
		String word = longWord(a);
		b = a.application.getCurrentBoard();
		PracticeRoundTest.swipe(a, b.getWordTiles(word));
		// first letter at no hotness: the lowest pattern's G2, fourth variation
		assertTrue(pool.wasResourcePlayed(R.raw.letter_g2_4));
		assertTrue(played(pool, "words_"));
		// the service takes the last tile's index: a 7-letter word gives the first bonus
		assertTrue(pool.wasResourcePlayed(R.raw.bonuses_01 + Math.min(6, word.length() - 7)));
		assertFalse(played(pool, "wrong_"));
		int deadEnd = PracticeRoundTest.deadEnd(b);
		PracticeRoundTest.touch(a, MotionEvent.ACTION_DOWN, deadEnd / 16);
		PracticeRoundTest.touch(a, MotionEvent.ACTION_MOVE, deadEnd % 16);
		PracticeRoundTest.touch(a, MotionEvent.ACTION_MOVE, deadEnd % 16);
		assertTrue(played(pool, "wrong_"));
		PracticeRoundTest.touch(a, MotionEvent.ACTION_UP, 0);

		// the outro starts in the last 17 seconds (the stand-in samples last 1 s)
		host.idleFor(a.boardController.timeLeft - 18000);
		assertEquals(State.PREPARED, shadowOf(sfx.outroMusicPlayer).getState());
		host.idleFor(2000);
		assertTrue(shadowOf(sfx.outroMusicPlayer).getState().toString().matches("STARTED|PLAYBACK_COMPLETED"));

		// a new game begun in the outro still earns time for long words
		shadowOf(a).clickMenuItem(PracticeGameActivity.MENU_NEWGAME);
		host.idle();
		word = longWord(a);
		long time = a.boardController.timeLeft;
		PracticeRoundTest.swipe(a, a.application.getCurrentBoard().getWordTiles(word));
		assertEquals(time + (word.length() - 5) * 1000, a.boardController.timeLeft);
	}

	@Test
	public void soundsAreReleasedWhenTheServiceEnds() {
		ServiceController<SoundEffectService> c = Robolectric.buildService(SoundEffectService.class).create();
		SoundEffectService sfx = c.get();
		c.destroy();
		assertEquals(State.END, shadowOf(sfx.introMusicPlayer).getState());
		assertEquals(State.END, shadowOf(sfx.outroMusicPlayer).getState());
	}
}

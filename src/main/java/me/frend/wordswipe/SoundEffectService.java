/*
 * Bound Android service that preloads short samples into a SoundPool, plays them by a canonical
 * sound ID, and also plays two longer MediaPlayer tracks. Canonical IDs fall into separate ranges:
 * bonus from 0, letter notes from 4096, word notes from 8192 and dead-end sounds from 12288, with
 * each note taking a block of 16 so a variation offset can be added to its base. onCreate must run
 * before initSoundPool, which fills soundPool and the ID map on a background task; playSound drops
 * requests until that task's completion is recorded on the main thread. Callers pick a pattern row
 * by hotness and a column by position to turn letter or word progress into a note. Clients bind
 * and reach the instance through Binder.getService.
 */
package me.frend.wordswipe;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import roboguice.service.RoboService;

public class SoundEffectService extends RoboService {
	private static final String TAG = "SoundEffectService";

	/**
	 * Bonus IDs run from 0 to 6, one per variation, and playSoundWordAccepted picks among them by
	 * word length.
	 */
	protected static final int sndBonusBase = 0; // note - see BONUS_SOUND_VARIATIONS_COUNT for valid range to add!
	private static final int BONUS_SOUND_VARIATIONS_COUNT = 7;

	// note - see LETTER_SOUND_VARIATIONS_COUNT for many valid range to add!
	// each note base reserves a block of 16 canonical IDs
	protected static final int sndNoteBase = 4096;
	/**
	 * Each letter note loads six variations, offsets 0 to 5 in its block; letter-note plays in
	 * this class use offset 3.
	 */
	private static final int LETTER_SOUND_VARIATIONS_COUNT = 6;
	/**
	 * Bases step by 16 from 4096, so the 19 letter-note blocks end at 4399 and stay clear of the
	 * word-note range at 8192; e.g. G2 is 4096 + 15*16 = 4336.
	 */
	protected static final int sndNoteA2Base = sndNoteBase + 0*16;
	protected static final int sndNoteA3Base = sndNoteBase + 1*16;
	protected static final int sndNoteA4Base = sndNoteBase + 2*16;
	protected static final int sndNoteB2Base = sndNoteBase + 3*16;
	protected static final int sndNoteB3Base = sndNoteBase + 4*16;
	protected static final int sndNoteB4Base = sndNoteBase + 5*16;
	protected static final int sndNoteC3Base = sndNoteBase + 6*16;
	protected static final int sndNoteC4Base = sndNoteBase + 7*16;
	protected static final int sndNoteC5Base = sndNoteBase + 8*16;
	protected static final int sndNoteD3Base = sndNoteBase + 9*16;
	protected static final int sndNoteD4Base = sndNoteBase + 10*16;
	protected static final int sndNoteD5Base = sndNoteBase + 11*16;
	protected static final int sndNoteF3Base = sndNoteBase + 12*16;
	protected static final int sndNoteF4Base = sndNoteBase + 13*16;
	protected static final int sndNoteF5Base = sndNoteBase + 14*16;
	protected static final int sndNoteG2Base = sndNoteBase + 15*16;
	protected static final int sndNoteG3Base = sndNoteBase + 16*16;
	protected static final int sndNoteG4Base = sndNoteBase + 17*16;
	protected static final int sndNoteG5Base = sndNoteBase + 18*16;

	/**
	 * Seven rows of 16 note bases, indexed first by clamped hotness and then by position; each row
	 * starts one step higher than the one before, and later rows pad their top with repeated G5 so
	 * every row keeps 16 columns.
	 */
	protected final static int[][] letterNotePatternsByHotness = {
		// base 1
		{sndNoteG2Base, sndNoteA2Base, sndNoteB2Base, sndNoteD3Base, sndNoteG3Base, sndNoteA3Base, sndNoteB3Base, sndNoteD4Base,
				sndNoteF4Base, sndNoteG4Base, sndNoteA4Base, sndNoteB4Base, sndNoteC5Base, sndNoteD5Base, sndNoteF5Base, sndNoteG5Base},

		// base 2
		{sndNoteA2Base, sndNoteB2Base,sndNoteD3Base,sndNoteF3Base,sndNoteA3Base,sndNoteB3Base,sndNoteC4Base,sndNoteD4Base,sndNoteF4Base,sndNoteG4Base,
				sndNoteA4Base, sndNoteB4Base, sndNoteC5Base, sndNoteD5Base, sndNoteF5Base, sndNoteG5Base},

		// base 3
		{sndNoteB2Base, sndNoteC3Base, sndNoteD3Base,sndNoteG3Base,sndNoteB3Base,sndNoteC4Base,sndNoteD4Base,sndNoteF4Base,sndNoteG4Base,sndNoteA4Base,
				sndNoteB4Base, sndNoteC5Base, sndNoteD5Base, sndNoteF5Base, sndNoteG5Base, sndNoteG5Base},

		// base 4
		{sndNoteC3Base, sndNoteF3Base, sndNoteG3Base,sndNoteB3Base,sndNoteC4Base,sndNoteD4Base,sndNoteF4Base,sndNoteG4Base,sndNoteA4Base,sndNoteB4Base,
				sndNoteC5Base, sndNoteD5Base, sndNoteF5Base, sndNoteG5Base, sndNoteG5Base, sndNoteG5Base},

		// base 5
		{sndNoteD3Base, sndNoteF3Base, sndNoteG3Base,sndNoteA3Base,sndNoteB3Base,sndNoteC4Base,sndNoteD4Base,sndNoteF4Base,sndNoteG4Base,sndNoteA4Base,
				sndNoteB4Base, sndNoteC5Base, sndNoteD5Base, sndNoteF5Base, sndNoteG5Base, sndNoteG5Base},

		// base 6
		{sndNoteF3Base, sndNoteG3Base, sndNoteA3Base,sndNoteB3Base,sndNoteC4Base,sndNoteD4Base,sndNoteF4Base,sndNoteG4Base,sndNoteA4Base,sndNoteB4Base,
				sndNoteC5Base, sndNoteD5Base, sndNoteF5Base, sndNoteG5Base, sndNoteG5Base, sndNoteG5Base},

		// base 7
		{sndNoteG3Base, sndNoteA3Base, sndNoteB3Base, sndNoteC4Base, sndNoteD4Base,sndNoteF4Base,sndNoteG4Base,sndNoteA4Base,sndNoteB4Base,sndNoteC5Base,
				sndNoteD5Base, sndNoteF5Base, sndNoteG5Base, sndNoteG5Base, sndNoteG5Base, sndNoteG5Base},
	};

	// note - see DEAD_END_SOUND_VARIATIONS_COUNT for many valid range to add!
	private static final int DEAD_END_SOUND_VARIATIONS_COUNT = 4;
	/**
	 * Dead-end IDs start at 12288 and use offsets 0 to 3, chosen at random by playSoundDeadEnd.
	 */
	protected static final int sndWrongBase = 3*4096;

	/**
	 * Each word note loads four variations, but word-note patterns are played at offset 0 here.
	 */
	private static final int SHORT_WORD_SOUND_VARIATIONS_COUNT = 4;
	protected static final int sndWordNoteBase = 2*4096;

	/**
	 * Word-note bases step by 16 from 8192, so A2 is 8192 and G3 is 8192 + 6*16 = 8288.
	 */
	protected static final int sndWordNoteA2Base = sndWordNoteBase + 0*16;
	protected static final int sndWordNoteB2Base = sndWordNoteBase + 1*16;
	protected static final int sndWordNoteC3Base = sndWordNoteBase + 2*16;
	protected static final int sndWordNoteD3Base = sndWordNoteBase + 3*16;
	protected static final int sndWordNoteF3Base = sndWordNoteBase + 4*16;
	protected static final int sndWordNoteG2Base = sndWordNoteBase + 5*16;
	protected static final int sndWordNoteG3Base = sndWordNoteBase + 6*16;

	// melody stepped through by cycleWordNoteMelody
	protected static final int[] wordNoteMelody = {
		sndWordNoteG2Base, sndWordNoteD3Base, sndWordNoteB2Base, sndWordNoteF3Base,
		sndWordNoteA2Base, sndWordNoteF3Base, sndWordNoteB2Base, sndWordNoteD3Base,
	};
	/**
	 * Position in wordNoteMelody, kept in 0 to 7 by cycleWordNoteMelody.
	 */
	protected int wordNoteMelodyIndex = 0;


	/**
	 * Same layout as letterNotePatternsByHotness but built from the seven word-note bases, so
	 * notes repeat within a row; it is indexed with that table's hotness clamp, which fits because
	 * both have seven rows.
	 */
	protected final static int[][] wordNotePatternsByHotness = {
		// base 1
		{sndWordNoteG2Base, sndWordNoteA2Base, sndWordNoteB2Base, sndWordNoteD3Base, sndWordNoteG3Base, sndWordNoteA2Base,
				sndWordNoteB2Base, sndWordNoteD3Base, sndWordNoteF3Base, sndWordNoteG3Base, sndWordNoteA2Base, sndWordNoteB2Base,
				sndWordNoteC3Base, sndWordNoteD3Base, sndWordNoteF3Base, sndWordNoteG3Base},

		// base 2
		{sndWordNoteA2Base, sndWordNoteB2Base, sndWordNoteD3Base, sndWordNoteF3Base, sndWordNoteA2Base, sndWordNoteB2Base,
				sndWordNoteC3Base, sndWordNoteD3Base, sndWordNoteF3Base, sndWordNoteG3Base, sndWordNoteA2Base, sndWordNoteB2Base,
				sndWordNoteC3Base, sndWordNoteD3Base, sndWordNoteF3Base, sndWordNoteG3Base},

		// base 3
		{sndWordNoteB2Base, sndWordNoteC3Base, sndWordNoteD3Base,sndWordNoteG3Base,sndWordNoteB2Base, sndWordNoteC3Base,
				sndWordNoteD3Base,sndWordNoteF3Base,sndWordNoteG3Base,sndWordNoteA2Base, sndWordNoteB2Base,sndWordNoteC3Base,
				sndWordNoteD3Base,sndWordNoteF3Base,sndWordNoteG3Base,sndWordNoteG3Base},

		// base 4
		{sndWordNoteC3Base, sndWordNoteF3Base, sndWordNoteG3Base,sndWordNoteB2Base,sndWordNoteC3Base,sndWordNoteD3Base,
				sndWordNoteF3Base,sndWordNoteG3Base,sndWordNoteA2Base,sndWordNoteB2Base,sndWordNoteC3Base,sndWordNoteD3Base,
				sndWordNoteF3Base, sndWordNoteG3Base, sndWordNoteG3Base, sndWordNoteG3Base},

		// base 5
		{sndWordNoteD3Base,sndWordNoteF3Base, sndWordNoteG3Base,sndWordNoteA2Base,sndWordNoteB2Base,sndWordNoteC3Base,
				sndWordNoteD3Base,sndWordNoteF3Base,sndWordNoteG3Base,sndWordNoteA2Base, sndWordNoteB2Base,sndWordNoteC3Base,
				sndWordNoteD3Base, sndWordNoteF3Base, sndWordNoteG3Base, sndWordNoteG3Base},

		// base 6
		{sndWordNoteF3Base, sndWordNoteG3Base, sndWordNoteA2Base,sndWordNoteB2Base,sndWordNoteC3Base,sndWordNoteD3Base,
				sndWordNoteF3Base,sndWordNoteG3Base,sndWordNoteA2Base,sndWordNoteB2Base, sndWordNoteC3Base, sndWordNoteD3Base,
				sndWordNoteF3Base, sndWordNoteG3Base, sndWordNoteG3Base, sndWordNoteG3Base},

		// base 7
		{sndWordNoteG3Base, sndWordNoteA2Base, sndWordNoteB2Base, sndWordNoteC3Base, sndWordNoteD3Base,sndWordNoteF3Base,
				sndWordNoteG3Base,sndWordNoteA2Base,sndWordNoteB2Base,sndWordNoteC3Base, sndWordNoteD3Base, sndWordNoteF3Base, sndWordNoteG3Base,
				sndWordNoteG3Base, sndWordNoteG3Base, sndWordNoteG3Base},
	};

	/**
	 * One binder per service instance, handed to every client in onBind.
	 */
	private final IBinder mBinder = new Binder();

	/**
	 * Local binder: a client in the same process casts the IBinder it receives to this type and
	 * calls getService to reach the running instance directly, as StartNewGameActivity does.
	 */
	public class Binder extends android.os.Binder {
		public SoundEffectService getService() {
			return SoundEffectService.this;
		}
	};

	protected MediaPlayer introMusicPlayer;
	protected MediaPlayer outroMusicPlayer;

	/**
	 * Created in onCreate; initSoundPool and playSound need it, and onDestroy releases it.
	 */
	protected SoundPool soundPool;
	/**
	 * Maps each canonical sound ID to the sample ID SoundPool returned for it; built off the main
	 * thread in initSoundPool.
	 */
	protected Map<Integer,Integer> soundSampleIds;
	/**
	 * Volatile because it is set on the main thread when loading ends and read by whichever thread
	 * calls playSound; once true, initSoundPool does nothing.
	 */
	protected volatile boolean soundLoadingComplete = false;

	/**
	 * Must run after onCreate, since the background task loads into soundPool; each run of the
	 * task replaces soundSampleIds with a new map.
	 */
	public void initSoundPool() {
		if (!soundLoadingComplete) {
			new AsyncTask<Void,Void,Object>() {
				@Override
				public Object doInBackground(Void...params) {
					// Each loop relies on the variation samples having consecutive raw resource
					// IDs after the named file, so words_a2_1 + 3 is the fourth a2 variation.
					// SoundPool.load returns an ID at once, while decoding may still continue.

					soundSampleIds = new HashMap<Integer,Integer>();

					// each canonical sound ID base maps to a run of sample variations;
					// the IDs up to the next base are reserved for them.

					for (int i = 0; i < SHORT_WORD_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWordNoteA2Base + i, soundPool.load(SoundEffectService.this, R.raw.words_a2_1 + i, 1));

					for (int i = 0; i < SHORT_WORD_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWordNoteB2Base + i, soundPool.load(SoundEffectService.this, R.raw.words_b2_1 + i, 1));

					for (int i = 0; i < SHORT_WORD_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWordNoteC3Base + i, soundPool.load(SoundEffectService.this, R.raw.words_c3_1 + i, 1));

					for (int i = 0; i < SHORT_WORD_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWordNoteD3Base + i, soundPool.load(SoundEffectService.this, R.raw.words_d3_1 + i, 1));

					for (int i = 0; i < SHORT_WORD_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWordNoteF3Base + i, soundPool.load(SoundEffectService.this, R.raw.words_f3_1 + i, 1));

					for (int i = 0; i < SHORT_WORD_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWordNoteG2Base + i, soundPool.load(SoundEffectService.this, R.raw.words_g2_1 + i, 1));

					for (int i = 0; i < SHORT_WORD_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWordNoteG3Base + i, soundPool.load(SoundEffectService.this, R.raw.words_g3_1 + i, 1));

					// Bonus samples fill canonical IDs 0 to 6 from bonuses_01 onward.
					for (int i = 0; i < BONUS_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndBonusBase + i, soundPool.load(SoundEffectService.this, R.raw.bonuses_01 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteA2Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_a2_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteA3Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_a3_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteA4Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_a4_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteB2Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_b2_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteB3Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_b3_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteB4Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_b4_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteC3Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_c3_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteC4Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_c4_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteC5Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_c5_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteD3Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_d3_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteD4Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_d4_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteD5Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_d5_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteF3Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_f3_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteF4Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_f4_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteF5Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_f5_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteG2Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_g2_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteG3Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_g3_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteG4Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_g4_1 + i, 1));

					for (int i = 0; i < LETTER_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndNoteG5Base + i, soundPool.load(SoundEffectService.this, R.raw.letter_g5_1 + i, 1));

					// Dead-end samples go last, at IDs 12288 to 12291.
					for (int i = 0; i < DEAD_END_SOUND_VARIATIONS_COUNT; ++i)
						soundSampleIds.put(sndWrongBase + i, soundPool.load(SoundEffectService.this, R.raw.wrong_1 + i, 1));

					// The value is ignored by onPostExecute; only completion matters.
					return 1;
				}

				@Override
				protected void onPostExecute(Object v) {
					// Runs on the main thread after doInBackground has put every ID in the map;
					// individual samples may still be decoding at that point.
					soundLoadingComplete = true;
				}
			}.execute();
		}
	}

	/**
	 * Looks up the pool sample for a canonical ID and plays it once at full volume on both
	 * channels, priority 1, no loop, normal rate; before loading completes the request is only
	 * logged and dropped.
	 */
	protected void playSound(int soundCanonicalId) {
		if (!soundLoadingComplete) {
			Log.d(TAG, "skip playing sound, not done loading");
		} else if (soundSampleIds == null) {
			Log.d(TAG, "WTF soundSampleIds is null????");
		} else if (soundPool == null) {
			Log.d(TAG, "WTF soundPool is null???");
		} else {
			soundPool.play(soundSampleIds.get(soundCanonicalId), 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	public void playSoundIntro() {
		introMusicPlayer.start();
	}

	public void playSoundOutro() {
		outroMusicPlayer.start();
	}

	public void playSoundDeadEnd() {
		// nextInt(4) gives 0 to 3, so a roll of 2 plays ID 12290.
		int variationId = rng.nextInt(DEAD_END_SOUND_VARIATIONS_COUNT);
		int soundId = sndWrongBase + variationId;

		playSound(soundId);
	}

	// a higher hotness selects a pattern that starts on a higher note
	public void playSoundNextLetterNote(int hotness, int index) {
		playSoundNextLetterNote(hotness, index, false);
	}

	public void playSoundNextLetterNote(int hotness, int index,  boolean awesome) {
		// Hotness above 6 uses the last row, e.g. hotness 9 clamps to 6; hotness must not be
		// negative and index must be 0 to 15, the width of every row.
		int hotnessClamped = Math.min(letterNotePatternsByHotness.length-1, hotness);
		int sound;
		if(awesome) {
			// Word notes play the variation at the base itself; e.g. hotness 0, index 4 gives
			// sndWordNoteG3Base, 8288.
			sound = wordNotePatternsByHotness[hotnessClamped][index];
		} else {
			// Letter notes use variation 3 of the chosen block; e.g. hotness 0, index 0 gives G2
			// at 4336, plus 3 is 4339.
			sound = letterNotePatternsByHotness[hotnessClamped][index] +3;
		}
		playSound(sound);
	}

	/**
	 * Advances through the eight-entry melody and wraps, so index 7 goes back to 0.
	 */
	protected void cycleWordNoteMelody() {
		wordNoteMelodyIndex = (wordNoteMelodyIndex+1)%wordNoteMelody.length;
	}

	/**
	 * The word's length is used as the pattern column, so it must be at most 15; the note plays
	 * first, then any bonus.
	 */
	public void playSoundWordAccepted(int hotness, int length) {
		// add appropriate note
		playSoundNextLetterNote(hotness, length, true);

		// bonus sound for long words
		if (length >= 6) {
			// Lengths 6 to 12 map to bonus variations 0 to 6 and longer words stay at 6; e.g.
			// length 8 plays ID 2.
			int bonusVariation = Math.min(BONUS_SOUND_VARIATIONS_COUNT-1, length-6);
			playSound(sndBonusBase+bonusVariation);
		}
	}

	Random rng;

	@Override
	public void onCreate() {
		super.onCreate();

		// A fixed seed makes the sequence of dead-end variations the same for each new service
		// instance.
		rng = new Random(0xdeadbeef);

		int maxStreams = 10;
		// Up to 10 samples can sound at once on the music stream; the quality argument is 0.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);

		// MediaPlayer.create returns a prepared player, so playSoundIntro and playSoundOutro can
		// call start without a prepare step.
		introMusicPlayer = MediaPlayer.create(this, R.raw.intro);
		outroMusicPlayer = MediaPlayer.create(this, R.raw.outro);

		PreferenceModel.loadPreferences(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the native resources held by the pool and both players.
		soundPool.release();
		introMusicPlayer.release();
		outroMusicPlayer.release();
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed while
		// started.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder, which exposes this instance.
		return mBinder;
	}
}

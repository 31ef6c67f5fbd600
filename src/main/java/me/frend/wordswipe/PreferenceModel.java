/*
 * Keeps the app's settings and account details as static fields, loaded from and saved to the
 * default SharedPreferences under the string keys declared here. loadPreferences fills the fields
 * once per process, callers change the fields directly, and savePreferences writes all of them
 * back in one commit. Small lookup methods turn stored integer codes into milliseconds, colors and
 * drawable resource ids, and each falls back to a fixed choice for an unknown code. The session
 * key and IV are private and reached only through the session methods, and both setters save at
 * once.
 */
package me.frend.wordswipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceModel {

	// preferences

	public static boolean shake;
	/**
	 * Holds one of THREE_MIN, FIVE_MIN or UNLIMITED; gameTimeInMilliseconds turns it into a
	 * duration.
	 */
	public static int gameTime;

	public final static int THREE_MIN = 0;
	public final static int FIVE_MIN = 1;
	public final static int UNLIMITED = 2;

	public static int gamePuzzleType;

	/**
	 * Codes for gameLevel; PUP is 0, which is also the value gameLevel gets on first load.
	 */
	public final static int AMATEUR = 1;
	public final static int PRO = 2;
	public final static int PUP = 0;

	public static int gameLevel;

	public static int screenOrientation;

	public final static int SENSOR = 0;
	public final static int PORTRAIT = 1;
	public final static int LANDSCAPE = 2;

	/**
	 * Selects a tileset rather than a color: the tileset lookups compare it with TILESET_ANDREAS
	 * and TILESET_BLAKES, and savePreferences compares it with the stored value to detect a
	 * change.
	 */
	public static int buttonColor;

	public final static int TILESET_ANDREAS = 0;
	public final static int TILESET_BLAKES = 1;

	/**
	 * Stores a SWIPE_* code; the method swipeColor() converts it to an Android color int.
	 */
	public static int swipeColor;

	public static final int SWIPE_YELLOW = 0;
	public static final int SWIPE_RED = 1;
	public static final int SWIPE_GREEN = 2;
	public static final int SWIPE_BLUE = 3;
	public static final int SWIPE_WHITE = 4;
	public static final int SWIPE_COLORLESS = 5;

	public static int gameBackground;

	public static final int BACK_SPACE = 0;
	public static final int BACK_ORANGE = 1;
	public static final int BACK_BLUE = 2;
	public static final int BACK_GRAPHITE = 3;
	public static final int BACK_GREEN_LINES = 4;
	public static final int BACK_GREEN_WAVES = 5;
	public static final int BACK_MULTI = 6;

	public static int gameNotification;

	public final static int SOUND = 0;
	public final static int VIBRATE = 1;
	public final static int SILENT = 2;

	/**
	 * Keys under which each field is stored; renaming one leaves values already saved under the
	 * old key unread.
	 */
	public final static String SHAKE = "shake";
	public final static String GAMETIME = "gameTime";
	public final static String GAMEPUZZLETYPE = "gamePuzzleType";
	public final static String GAMELEVEL = "gameLevel";
	public final static String ORIENTATION = "orientation";
	public final static String BUTTONCOLOR = "buttonColor";
	public final static String SWIPECOLOR = "swipeColor";
	public final static String GAMEBACKGROUND = "gameBackground";
	public final static String GAMENOTIFICATION = "gameNotification";
	public final static String CLIENTID = "clientId";
	public final static String FBNAME = "fbname";
	public final static String FBID = "fbId";
	public final static String USERID = "userId";
	public final static String EMAIL = "email";
	public final static String NOTIFICATIONS = "notifications";
	public final static String HANDLE = "handle";
	public final static String SESSION_KEY = "session_key";
	public final static String SESSION_IV = "session_iv";

	public final static String DIFFICULTY = "difficulty";
	public final static String SOCIAL = "social";

	public static String clientId;
	public static long userId;
	public static String email;
	public static String fbId;
	public static String fbName;
	public static String handle;
	public static boolean notifications;
	public static int count = 0;

	/**
	 * Private so callers change them only through setSessionCreds and clearSessionCreds, which
	 * persist at once.
	 */
	private static String sessionKey;
	private static String sessionIV;

	PreferenceModel() {
	}

	/**
	 * Reads storage only while clientId is still null; getString falls back to an empty string, so
	 * after the first call clientId is non-null, later calls return at once, and values changed in
	 * memory are not overwritten.
	 */
	public static void loadPreferences(Context context) {
		if (clientId == null) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);

			// First-run defaults: shake on, three-minute games, portrait, first tileset, yellow
			// swipe, space background and sound notifications.
			shake = settings.getBoolean(SHAKE, true);
			gameTime = settings.getInt(GAMETIME, THREE_MIN);
			gamePuzzleType = settings.getInt(GAMEPUZZLETYPE, 0);
			gameLevel = settings.getInt(GAMELEVEL, 0);
			screenOrientation = settings
					.getInt(ORIENTATION, PORTRAIT);
			buttonColor = settings.getInt(BUTTONCOLOR, TILESET_ANDREAS);
			swipeColor = settings.getInt(SWIPECOLOR, SWIPE_YELLOW);
			gameBackground = settings.getInt(GAMEBACKGROUND, BACK_SPACE);
			gameNotification = settings.getInt(GAMENOTIFICATION, SOUND);

			clientId = settings.getString(CLIENTID, "");
			email = settings.getString(EMAIL, "");
			fbId = settings.getString(FBID, "");
			fbName = settings.getString(FBNAME, "FacebookFriend");
			handle = settings.getString(HANDLE, "");
			userId = settings.getLong(USERID, 0);
			notifications = settings.getBoolean(NOTIFICATIONS, true);
			sessionKey = settings.getString(SESSION_KEY, "");
			sessionIV = settings.getString(SESSION_IV, "");
		}
	}

	/**
	 * Writes every in-memory field back, session credentials included, and commit() writes
	 * synchronously, so the values are stored before the method returns.
	 */
	public static void savePreferences(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		// Read before the editor writes, so the old tileset can still be compared with the new one
		// at the end.
		int prevTileset = prefs.getInt(BUTTONCOLOR, TILESET_ANDREAS);

		if (editor != null) {
			editor.putBoolean(SHAKE, PreferenceModel.shake);
			editor.putInt(GAMETIME, PreferenceModel.gameTime);
			editor.putInt(GAMEPUZZLETYPE, PreferenceModel.gamePuzzleType);
			editor.putInt(GAMELEVEL, PreferenceModel.gameLevel);
			editor.putInt(ORIENTATION, PreferenceModel.screenOrientation);
			editor.putInt(BUTTONCOLOR, PreferenceModel.buttonColor);
			editor.putInt(SWIPECOLOR, PreferenceModel.swipeColor);
			editor.putInt(GAMEBACKGROUND, PreferenceModel.gameBackground);
			editor.putInt(GAMENOTIFICATION, PreferenceModel.gameNotification);

			editor.putString(CLIENTID, PreferenceModel.clientId);
			editor.putString(FBID, PreferenceModel.fbId);
			editor.putString(FBNAME, PreferenceModel.fbName);
			editor.putString(EMAIL, PreferenceModel.email);
			editor.putString(HANDLE, PreferenceModel.handle);
			editor.putLong(USERID, PreferenceModel.userId);
			editor.putBoolean(NOTIFICATIONS, PreferenceModel.notifications);
			editor.putString(SESSION_KEY, sessionKey);
			editor.putString(SESSION_IV, sessionIV);

			editor.commit();
		}
		// Drawables are rebuilt only when the tileset changed, e.g. stored 0 and buttonColor now
		// 1.
		if (prevTileset != buttonColor) {
			TileView.initializeDrawables(true);
		}
	}

	/**
	 * Example: FIVE_MIN gives 1000*60*5 = 300000 and THREE_MIN gives 180000; UNLIMITED yields 0
	 * rather than a duration, and an unknown code falls back to 180000.
	 */
	public static int gameTimeInMilliseconds() {

		int time;
		switch (gameTime) {
		case THREE_MIN:
			time = 1000 * 60 * 3;
			break;
		case FIVE_MIN:
			time = 1000 * 60 * 5;
			break;
		case UNLIMITED:
			time = 0;
			break;
		default:
			time = 1000 * 60 * 3;
		}
		return time;
	}

	/**
	 * SWIPE_COLORLESS maps to Color.TRANSPARENT, so anything drawn with it is invisible; an
	 * unknown code falls back to yellow, the same as the load default.
	 */
	public static int swipeColor() {
		int color;
		switch (PreferenceModel.swipeColor) {
		case SWIPE_RED:
			color = Color.RED;
			break;
		case SWIPE_GREEN:
			color = Color.GREEN;
			break;
		case SWIPE_BLUE:
			color = Color.BLUE;
			break;
		case SWIPE_WHITE:
			color = Color.WHITE;
			break;
		case SWIPE_YELLOW:
			color = Color.YELLOW;
			break;
		case SWIPE_COLORLESS:
			color = Color.TRANSPARENT;
			break;
		default:
			color = Color.YELLOW;
			break;
		}
		return color;
	}

	/**
	 * All three arrays list states in the same order (default, invalid, maybe, used, valid), so an
	 * index means the same state whichever set is returned; any code other than the two named
	 * tilesets gets the circuits set.
	 */
	public static int[] tileSetBackgrounds() {
		int[] blakes = {R.drawable.tiles_blake1_tile_bg_default,
				R.drawable.tiles_blake1_tile_bg_invalid,
				R.drawable.tiles_blake1_tile_bg_maybe,
				R.drawable.tiles_blake1_tile_bg_used,
				R.drawable.tiles_blake1_tile_bg_valid };

		int[] andreas = { R.drawable.tiles_andrea1_tile_bg_default,
				R.drawable.tiles_andrea1_tile_bg_invalid,
				R.drawable.tiles_andrea1_tile_bg_maybe,
				R.drawable.tiles_andrea1_tile_bg_used,
				R.drawable.tiles_andrea1_tile_bg_valid };
		
		int[] circuits = { R.drawable.tiles_circuits_tile_bg_default,
				R.drawable.tiles_circuits_tile_bg_invalid,
				R.drawable.tiles_circuits_tile_bg_maybe,
				R.drawable.tiles_circuits_tile_bg_used,
				R.drawable.tiles_circuits_tile_bg_valid };

		int[] bgs;
		switch (PreferenceModel.buttonColor) {
		case TILESET_ANDREAS:
			bgs = andreas;
			break;

		case TILESET_BLAKES:
			bgs = blakes;
			break;

		default:
			bgs = circuits;
		}
		return bgs;

	}

	/**
	 * Same pattern for borders, ordered default, dl, tl, dw, tw; this method lists no circuits
	 * borders, so an unknown code falls back to the andreas set.
	 */
	public static int[] tileSetBorders() {
		int[] blakes = { R.drawable.tiles_blake1_tile_border_default,
				R.drawable.tiles_blake1_tile_border_dl,
				R.drawable.tiles_blake1_tile_border_tl,
				R.drawable.tiles_blake1_tile_border_dw,
				R.drawable.tiles_blake1_tile_border_tw };

		int[] andreas = { R.drawable.tiles_andrea1_tile_border_default,
				R.drawable.tiles_andrea1_tile_border_dl,
				R.drawable.tiles_andrea1_tile_border_tl,
				R.drawable.tiles_andrea1_tile_border_dw,
				R.drawable.tiles_andrea1_tile_border_tw };

		int[] bgs;

		switch (PreferenceModel.buttonColor) {
		case TILESET_ANDREAS:
			bgs = andreas;
			break;

		case TILESET_BLAKES:
			bgs = blakes;
			break;

		default:
			bgs = andreas;
		}
		return bgs;

	}

	/**
	 * An unknown code maps to R.drawable.bg, which no BACK_* constant selects.
	 */
	public static int gameBackground() {
		int background;
		switch (PreferenceModel.gameBackground) {
		case BACK_SPACE:
			background = R.drawable.background_space;
			break;
		case BACK_ORANGE:
			background = R.drawable.background_orange_lines;
			break;
		case BACK_BLUE:
			background = R.drawable.background_blue_lines;
			break;
		case BACK_GRAPHITE:
			background = R.drawable.background_graphite_lines;
			break;
		case BACK_GREEN_LINES:
			background = R.drawable.background_green_lines;
			break;
		case BACK_GREEN_WAVES:
			background = R.drawable.background_green_wave;
			break;
		case BACK_MULTI:
			background = R.drawable.background_multi_lines;
			break;
		default:
			background = R.drawable.bg;
			break;
		}
		return background;
	}

	/**
	 * Registered requires an identity (Facebook id or email, non-null and non-empty), a non-empty
	 * clientId, and both the session key and the IV; e.g. with email and clientId set but the IV
	 * empty, it returns false.
	 */
	public static boolean isRegistered() {
		boolean is_registered = false;
		boolean has_fb = fbId != null && !fbId.equals("");
		boolean has_email = email != null && !email.equals("");
		boolean has_client_id = clientId != null && !clientId.equals("");

		if (has_fb || has_email) {
			if (has_client_id && PreferenceModel.hasSessionKey()) {
				is_registered = true;
			}
		}

		return is_registered;
	}

	public static boolean hasFacebook() {
		return !TextUtils.isEmpty(fbId);
	}

	/**
	 * Returns a new two-element array with the key first and then the IV; both entries are null
	 * after clearSessionCreds.
	 */
	public static String[] getSessionCreds() {
		return new String[] { sessionKey, sessionIV };
	}

	public static boolean hasSessionKey() {
		return !TextUtils.isEmpty(sessionKey) && !TextUtils.isEmpty(sessionIV);
	}

	/**
	 * Saves every preference, not only the credentials, so pending in-memory changes to other
	 * fields are persisted too.
	 */
	public static void setSessionCreds(Context context, String key, String iv) {
		sessionKey = key;
		sessionIV = iv;
		savePreferences(context);
	}

	/**
	 * After this call hasSessionKey and isRegistered report false until new credentials are set.
	 */
	public static void clearSessionCreds(Context context) {
		sessionKey = null;
		sessionIV = null;
		savePreferences(context);
	}
}

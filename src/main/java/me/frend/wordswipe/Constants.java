package me.frend.wordswipe;

/**
 * App-wide constants: the client version, the API status codes and the keys of the sync API.
 */
public class Constants {

	public static final int CLIENT_VERSION = 1;

	public static final String GCM_SENDER_ID = "wordswipe";

	// api.status values of the game server's answers
	public static final int API_OK = 200;
	public static final int API_MSG_ERROR = 400;
	public static final int API_SESSION_ERROR = 401;
	public static final int API_SYNC_ERROR = 403;

	// AES key and iv of the calls made before a session exists
	public static final String API_KEY = "k7Qm2Zr9Tx4Lw8Pa";
	public static final String API_IV = "v3Nd6Hs1Jy5Cb0Ue";

	public static final long multiplayerGameTimeMilliseconds = 3 * 60 * 1000;

	/**
	 * The game server, from the "wordswipe.server" setting; by default the one on this machine.
	 */
	public static String getServer_base_url() {
		return System.getProperty("wordswipe.server", "http://127.0.0.1:8642");
	}
}

/*
 * Runs the app's api request classes against the game server and checks that each answer reaches
 * the right callback. The first test walks a full sequence: version check, registering and
 * re-checking a user, two players enqueueing until a game is matched, and fetching that game's
 * puzzle. The other tests check the AES round trip and that every kind of failed or malformed
 * answer ends in onErrorResponseReceived. Callbacks only append to got, and each assertion reads
 * it after host.idle().
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.frend.wordswipe.api.CheckDeviceAndUser;
import me.frend.wordswipe.api.Enqueue;
import me.frend.wordswipe.api.GameStatusUpdate;
import me.frend.wordswipe.api.SupportedClients;
import me.frend.wordswipe.model.GameInProgress;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class ApiTest extends AppTestBase {

	/**
	 * Collects what the callbacks deliver, in order; each check takes its entry off the front, so
	 * the next check starts from empty.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Test
	public void apiClassesTalkToTheServerAndPuzzlesComeBack() throws Exception {
		new SupportedClients() {
			protected void onJsonResponseReceived(JSONObject r) {
				got.add(r.toString());
			}

			protected void onErrorResponseReceived() {
				fail();
			}
		}.execute();
		host.idle();
		// The server accepts clients from version 1 up to this client's own version.
		assertEquals("{\"min\":1,\"max\":" + Constants.CLIENT_VERSION + "}", got.remove(0));

		signIn("ann@example.com", "ann");
		new CheckDeviceAndUser() {
			protected void onResponseReceived(ResponseType rt) {
				got.add(rt);
			}

			protected void onErrorResponseReceived() {
				fail();
			}
		}.execute(new BasicNameValuePair("email", "ann@example.com"), new BasicNameValuePair("device_id", PreferenceModel.clientId));
		host.idle();
		CheckDeviceAndUser.ResponseType rt = (CheckDeviceAndUser.ResponseType) got.remove(0);
		assertTrue(rt.email_is_registered && rt.device_is_registered);
		assertEquals("ann", rt.handle);
		assertEquals(PreferenceModel.userId, rt.user_id);
		// the check made a new session for this device
		PreferenceModel.setSessionCreds(host.app, rt.sk, rt.iv);

		// bob, on a device of his own, enqueues first, so ann's enqueue below is matched with him.
		new OtherDevice("bob@example.com", "bob").call("enqueue", new JSONObject());
		new Enqueue() {
			protected void onResponseReceived() {
			}

			protected void onErrorResponseReceived() {
				fail();
			}
		}.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)));
		new GameStatusUpdate() {
			protected void onResponseReceived(ResponseType r) {
				got.add(r);
			}

			protected void onErrorResponseReceived() {
				fail();
			}
		}.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)), new BasicNameValuePair("since", "0"));
		host.idle();
		GameStatusUpdate.ResponseType update = (GameStatusUpdate.ResponseType) got.remove(0);
		assertTrue(update.update);
		assertFalse(update.queued);
		// bob, who queued first, is player A and ann is player B.
		GameInProgress game = update.gamesInProgress.get(0);
		assertEquals("bob", game.playerAHandle);
		assertEquals("ann", game.playerBHandle);

		BoggleBoardModel model = new BoggleBoardModel();
		model.fetch(game.puzzleId1, 1);
		// A board that differs from ServerIO's built-in one shows that the puzzle came from the
		// server.
		assertNotEquals("UGVOSWITUNESHISD", new String(model.board));
		assertTrue(model.solution.length >= 30);
		for (String word : model.solution) {
			// Every solution word must be traceable on the board, so getWordTiles returns a path
			// exactly as long as the word.
			assertEquals(word, word.length(), model.getWordTiles(word).size());
		}
	}

	@Test
	public void aesNeedsTheRightKey() throws Exception {
		// The ë checks that text goes through UTF-8 on the way in and the way out.
		String msg = "{\"handle\":\"Zoë\"}";
		String emsg = new EncodeDecodeAES(Constants.API_KEY, msg, null, Constants.API_IV).get_emsg();
		assertNotEquals(msg, emsg);
		assertEquals(msg, new EncodeDecodeAES(Constants.API_KEY, null, emsg, Constants.API_IV).get_msg());
		try {
			// Decrypting with another key makes doFinal throw a GeneralSecurityException, which
			// the empty catch accepts.
			new EncodeDecodeAES("0123456789abcdef", null, emsg, Constants.API_IV);
			fail();
		} catch (GeneralSecurityException e) {
		}
	}

	@Test
	public void failedCallsEndInOnErrorResponseReceived() throws Exception {
		// no session on the server: api status 401
		assertEquals("error", enqueue());

		PreferenceModel.loadPreferences(host.app);
		// The /partial answer below is encrypted with this same key and iv, so the client can
		// decrypt it.
		PreferenceModel.setSessionCreds(host.app, "0123456789abcdef", "fedcba9876543210");
		String noQueued = "{\"api\":{\"status\":200},\"emsg\":\""
				+ new EncodeDecodeAES("0123456789abcdef", "{\"update\":true}", null, "fedcba9876543210").get_emsg() + "\"}";
		HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Picks its answer by the path prefix. /500 gives status 500, /text a plain-text body, and
		// /partial an api status of 200 whose payload holds only update. Any other path gets an
		// empty JSON object.
		fixed.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			byte[] body = (path.startsWith("/text") ? "Service Unavailable" : path.startsWith("/partial") ? noQueued : "{}").getBytes();
			x.sendResponseHeaders(path.startsWith("/500") ? 500 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		fixed.start();
		String base = "http://127.0.0.1:" + fixed.getAddress().getPort();
		// Pointing the server setting at base plus a prefix makes every request path start with
		// that prefix.
		for (String answer : new String[] {"/500", "/text", "/nostatus"}) {
			System.setProperty("wordswipe.server", base + answer);
			assertEquals(answer, "error", enqueue());
		}
		// a status answer that lacks a field is an error alone
		System.setProperty("wordswipe.server", base + "/partial");
		new GameStatusUpdate() {
			protected void onResponseReceived(ResponseType r) {
				got.add(r);
			}

			protected void onErrorResponseReceived() {
				got.add("error");
			}
		}.execute();
		host.idle();
		// A single entry shows that the partial answer reached only the error callback.
		assertEquals(Arrays.asList("error"), got);
		got.clear();
		// With the server stopped, the next connection is refused.
		fixed.stop(0);
		// nobody answers
		assertEquals("error", enqueue());
	}

	/**
	 * Sends one Enqueue and returns the name of the callback that ran; the size check fails if
	 * neither callback ran or both did.
	 */
	private String enqueue() {
		new Enqueue() {
			protected void onResponseReceived() {
				got.add("ok");
			}

			protected void onErrorResponseReceived() {
				got.add("error");
			}
		}.execute(new BasicNameValuePair("user_id", "1"));
		host.idle();
		assertEquals(1, got.size());
		return (String) got.remove(0);
	}
}

/*
 * Base of the app tests. Before each test it starts a new GameServer on a free port, points the
 * app's server and Graph settings at it, clears the app's statics and creates a Host; after each
 * test it leaves the host and stops the server. Subclasses sign users in through RegisterNewUser,
 * through SigninMenu's Facebook button, or as an OtherDevice that builds the encrypted envelope
 * itself. They drive the top screen with click and text.
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import me.frend.wordswipe.api.RegisterNewUser;
import me.frend.wordswipe.model.FacebookFriend;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;
import stubs.server.GameServer;

/**
 * Runs each test against a fresh stand-in game server, under the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected GameServer server;
	protected Host host;

	@Before
	public void startServerAndHost() {
		// Port 0 asks for any free port, so every URL is taken from baseUrl.
		server = GameServer.start(0);
		System.setProperty("wordswipe.server", server.baseUrl());
		System.setProperty("facebook.graph_url", server.baseUrl() + "/graph");
		// the app's statics outlive a test in Robolectric's class loader
		PreferenceModel.clientId = null;
		FacebookFriend.all = null;
		RandomMatching.queued = false;
		host = new Host();
	}

	@After
	public void stopServer() {
		host.leave();
		server.stop();
	}

	/** Registers a user through the app's own api class and keeps its session, as SigninMenu does. */
	protected void signIn(final String email, final String handle) {
		PreferenceModel.loadPreferences(host.app);
		// A client id made from the handle gives each user a device of their own.
		PreferenceModel.clientId = "device-" + handle;
		new RegisterNewUser() {
			@Override
			protected void onResponseReceived(long userId, String sessionKey, String sessionIv) {
				PreferenceModel.userId = userId;
				PreferenceModel.email = email;
				PreferenceModel.handle = handle;
				PreferenceModel.setSessionCreds(host.app, sessionKey, sessionIv);
			}

			@Override
			protected void onErrorResponseReceived() {
			}
		}.execute(new BasicNameValuePair("email", email), new BasicNameValuePair("handle", handle),
				new BasicNameValuePair("device_id", PreferenceModel.clientId));
		// The registration callback has to run before this returns, or callers would read an unset
		// user id.
		host.idle();
	}

	/** SigninMenu's Facebook button, as a new user choosing this handle. */
	protected void signInWithFacebook(String handle) {
		// This relies on the choose-handle dialog appearing, that is, on a Facebook id the server
		// doesn't know yet.
		click(R.id.buttonSigninWithFacebook);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittextHandle)).setText(handle);
		dialog.findViewById(R.id.dialogChooseHandleButtonOk).performClick();
		host.idle();
	}

	protected void click(int id) {
		View v = host.top().findViewById(id);
		// Fails the test at once when the top screen lacks the view.
		assertNotNull(v);
		v.performClick();
		host.idle();
	}

	protected String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** Another player's device, talking to the server itself. */
	protected class OtherDevice {
		final String device;
		String sk;
		String iv;
		long userId;

		OtherDevice(String email, String handle) throws Exception {
			device = "device-" + handle;
			// Registration is encrypted with API_KEY and API_IV because no session exists yet; the
			// sk and iv it returns encrypt every later call.
			JSONObject r = call("register_new_user", Constants.API_KEY, Constants.API_IV,
					new JSONObject().put("email", email).put("handle", handle).put("device_id", device));
			userId = r.getLong("user_id");
			sk = r.getString("sk");
			iv = r.getString("iv");
		}

		JSONObject call(String endpoint, JSONObject params) throws Exception {
			// Adds this device's user id to the caller's params.
			return call(endpoint, sk, iv, params.put("user_id", String.valueOf(userId)));
		}

		private JSONObject call(String endpoint, String key, String iv, JSONObject params) throws Exception {
			// The envelope carries device_id and the api version and status as plain JSON, and the
			// params only as encrypted emsg. It is posted as the form field data, and the answer's
			// emsg is decrypted with the same key and iv.
			JSONObject envelope = new JSONObject().put("device_id", device)
					.put("api", new JSONObject().put("version", 1).put("status", Constants.API_OK))
					.put("emsg", new EncodeDecodeAES(key, params.toString(), null, iv).get_emsg());
			JSONObject answer = new JSONObject(new HttpRequest().sendPost(server.baseUrl() + "/" + endpoint,
					"data=" + URLEncoder.encode(envelope.toString(), "UTF-8")));
			return new JSONObject(new EncodeDecodeAES(key, null, answer.getString("emsg"), iv).get_msg());
		}
	}
}

/*
 * Runs the app's social and server-driven paths end to end against the test base's host and
 * server. The paths are a Facebook-signed-in user challenging a friend, the game lists refreshing
 * after a finished round, the friends list for an email user, GCM registration followed by a push,
 * an install-referrer invite, and a version check that sends the client to the market.
 * challengeAFriend is shared: it signs in, walks from Landing through the start and friends
 * screens to the game screen, and returns the Landing so later steps can read its game manager and
 * lists. Each test drives activities with host.launch, click and host.idle, then asserts on
 * host.top().
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import me.frend.wordswipe.api.Enqueue;
import me.frend.wordswipe.model.GameInProgress;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class FacebookAndPushTest extends AppTestBase {

	@Test
	public void facebookUserChallengesAFriend() {
		challengeAFriend();
	}

	/**
	 * Returns the Landing launched first rather than the top activity, because the game manager
	 * and game lists checked later live on it; a fresh challenge is expected to leave the turn
	 * with the current user.
	 */
	Landing challengeAFriend() {
		Landing landing = host.launch(Landing.class);
		signInWithFacebook("sam");
		assertEquals(landing, host.top());
		assertEquals("100001", PreferenceModel.fbId);
		assertEquals("Sam Tester", PreferenceModel.fbName);

		// The Facebook handler is then called directly with a null view, and host.idle lets the
		// friends screen start and fill its lists.
		click(R.id.buttonStartGame);
		((StartNewGameActivity) host.top()).onFacebookClicked(null);
		host.idle();
		LinearLayout withoutApp = ((FacebookFriendsActivity) host.top()).withoutAppLayout;
		// The first of the four friends without the app is clicked, which starts a challenge and
		// opens the game screen for that friend.
		assertEquals(4, withoutApp.getChildCount());
		withoutApp.getChildAt(0).performClick();
		host.idle();
		assertTrue(host.top() instanceof GameInProgressActivity);
		GameInProgress game = landing.gameManager.getCurrentGame();
		assertEquals("Casey Moss", game.nameOfOtherPlayer());
		assertTrue(game.isCurrentUsersTurn());
		return landing;
	}

	@Test
	public void aFinishedRoundRefreshesTheGamesAtOnce() {
		Landing landing = challengeAFriend();
		click(R.id.buttonPlay);
		click(R.id.pauseButton);
		((MultiplayerGameActivity) host.top()).pauseMenu.findViewById(R.id.buttonFinishRound).performClick();
		// Advances the clock 4000 ms so finishing the round and its upload complete before the
		// summary is expected on top.
		host.idleFor(4000);
		assertTrue(host.top() instanceof RoundSummaryActivity);
		// before Landing's poll: the stored game is the server's, with the friend to play next
		assertFalse(landing.gameManager.getGameById(landing.gameManager.getCurrentGame().id).isCurrentUsersTurn());
		click(R.id.buttonNext);
		click(R.id.buttonDone);
		// waitFor polls until Landing lists the game under their turn; with its only game moved
		// there, the your-turn section is GONE.
		host.waitFor(() -> landing.gamesTheirTurn.layoutElements.size() == 1);
		assertEquals(View.GONE, landing.gamesYourTurn.getVisibility());
	}

	@Test
	public void emailUserSeesTheFriendsOfThisDevicesAccount() {
		signIn("ann@example.com", "ann");
		host.launch(Landing.class);
		click(R.id.buttonStartGame);
		((StartNewGameActivity) host.top()).onFacebookClicked(null);
		host.idle();
		FacebookFriendsActivity friends = (FacebookFriendsActivity) host.top();
		// waitFor rather than an immediate check, since for an email user the friends list is only
		// checked once it reaches four entries.
		host.waitFor(() -> friends.withoutAppLayout.getChildCount() == 4);
	}

	@Test
	public void gcmRegistrationThenAPushRefreshesTheGames() throws Exception {
		signIn("ann@example.com", "ann");
		// Queues the user for a random game with empty callbacks, so only the server-side state
		// matters; user_id tells the server who is queuing.
		new Enqueue() {
			protected void onResponseReceived() {
			}

			protected void onErrorResponseReceived() {
			}
		}.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)));
		Landing landing = host.launch(Landing.class);
		// registered on the first resume, sent on the next
		landing.startActivity(new Intent(landing, Help.class));
		host.idle();
		host.back();
		// The registration id GCMRegistrar holds must match what the test server stored for this
		// user after the second resume.
		assertEquals(GCMRegistrar.getRegistrationId(host.app), server.gcmRegId(PreferenceModel.userId));

		// A second device queues and pairs with the waiting user, so the server holds a game this
		// device hasn't fetched; the your-turn section is still hidden.
		new OtherDevice("bob@example.com", "bob").call("enqueue", new JSONObject());
		assertEquals(View.GONE, landing.gamesYourTurn.getVisibility());
		// A GCM RECEIVE broadcast makes the app refresh; after idle the new game is listed under
		// your turn and is the most recent one.
		host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		host.idle();
		assertEquals(View.VISIBLE, landing.gamesYourTurn.getVisibility());
		assertEquals("bob", landing.gameManager.getGamesSortedByRecent().iterator().next().nameOfOtherPlayer());
	}

	@Test
	public void installReferrerInviteStartsAGame() {
		signIn("ann@example.com", "ann");
		Landing landing = host.launch(Landing.class);
		// The referrer is a URL-encoded query naming the invite action, the inviter's Facebook id
		// and name; the listed name is expected decoded, with a space in place of %20.
		host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
				"game_action=invite_friend&inviter_facebook_id=100003&inviter_name=Jordan%20Blake"));
		host.idle();
		// the next poll brings it
		landing.pollHandler.post(landing.pollRunner);
		host.idle();
		assertEquals(View.VISIBLE, landing.gamesYourTurn.getVisibility());
		assertEquals("Jordan Blake", landing.gameManager.getGamesSortedByRecent().iterator().next().nameOfOtherPlayer());
	}

	@Test
	public void clientOutsideTheSupportedVersionsIsSentToTheMarket() throws Exception {
		// Against the default server the version check passes, so no intent leaves the app.
		host.launch(Help.class);
		assertTrue(host.outside.isEmpty());

		// A local HTTP server on a free port (port 0) answers every path with an API envelope
		// whose msg gives a supported min and max version, and this client is expected to fall
		// outside that range.
		HttpServer newer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		newer.createContext("/", x -> {
			byte[] body = "{\"api\":{\"version\":1,\"status\":200},\"msg\":{\"min\":2,\"max\":3}}".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		newer.start();
		// Pointing the wordswipe.server system property at the stub makes the next launch check
		// against it; the stub stops only after launch returns, and the one outside intent must be
		// a market details link.
		System.setProperty("wordswipe.server", "http://127.0.0.1:" + newer.getAddress().getPort());
		host.launch(Help.class);
		newer.stop(0);
		assertEquals(1, host.outside.size());
		assertTrue(host.outside.get(0).getDataString().startsWith("market://details"));
	}
}

/*
 * Checks how Landing sorts games into over, their-turn and your-turn lists and how it words each
 * row, and that an invitation asks yes or no before opening the game. Helpers drive the server
 * from simulated devices: lastGame asks for all games since 0 and takes the first id, play posts a
 * round score, and row reads a list row's two text views. The app is then made to act as one of
 * those devices, or signs in with the challenged account, so Landing fetches what the server
 * holds.
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GamesTest extends AppTestBase {

	/**
	 * Rows expose their title and status as TextViews with ids 1000 and 1001; the result joins
	 * them as title / status.
	 */
	static String row(GamesInProgressView list, int row) {
		View r = list.layoutElements.get(row);
		return ((TextView) r.findViewById(1000)).getText() + " / " + ((TextView) r.findViewById(1001)).getText();
	}

	/**
	 * Used right after a device's first pairing, when the returned games array holds that one
	 * game, so entry 0 is it.
	 */
	static long lastGame(OtherDevice d) throws Exception {
		return d.call("game_status_update", new JSONObject().put("since", "0")).getJSONArray("games")
				.getJSONObject(0).getLong("id");
	}

	/**
	 * Found words and word scores are sent empty, so only the score counts toward the game.
	 */
	static void play(OtherDevice d, long game, int round, int score) throws Exception {
		d.call("round_finished", new JSONObject().put("game_id", game).put("round", round).put("score", score)
				.put("found_words", "").put("word_scores", ""));
	}

	@Test
	public void listsSortGamesByTurnAndShowTheResult() throws Exception {
		OtherDevice ann = new OtherDevice("ann@example.com", "ann");
		OtherDevice bob = new OtherDevice("bob@example.com", "bob");
		ann.call("enqueue", new JSONObject());
		bob.call("enqueue", new JSONObject());
		long over = lastGame(ann);
		// Six rounds alternate: even rounds go to the first device with 10 points, odd ones to the
		// second with 5, so the finished game totals 3 × 10 = 30 against 3 × 5 = 15, the result
		// expected in the over list.
		for (int round = 0; round < 6; round++) {
			play(round % 2 == 0 ? ann : bob, over, round, round % 2 == 0 ? 10 : 5);
		}
		// This time the second device queues first, and the new game shows for the app's user as
		// their turn to start round 1.
		bob.call("enqueue", new JSONObject());
		ann.call("enqueue", new JSONObject());
		// the app is ann's device
		PreferenceModel.loadPreferences(host.app);
		// Copying the device's client id, user id, email and session credentials into
		// PreferenceModel makes the app act as that device, so its requests see the same games.
		PreferenceModel.clientId = ann.device;
		PreferenceModel.userId = ann.userId;
		PreferenceModel.email = "ann@example.com";
		PreferenceModel.setSessionCreds(host.app, ann.sk, ann.iv);

		Landing landing = host.launch(Landing.class);
		host.waitFor(() -> landing.gamesOver.layoutElements.size() == 1);
		assertEquals("Game with bob / You beat bob (30 vs 15)", row(landing.gamesOver, 0));
		assertEquals("Game with bob / Their turn to start round 1", row(landing.gamesTheirTurn, 0));
		assertEquals(View.GONE, landing.gamesYourTurn.getVisibility());
		assertEquals(View.VISIBLE, landing.scrollViewLanding.getVisibility());
	}

	@Test
	public void inviteAsksYesOrNo() throws Exception {
		OtherDevice bob = new OtherDevice("bob@example.com", "bob");
		// The other device challenges a Facebook id and plays round 0, so signing in with that
		// Facebook account shows an invitation under your turn with round 1 to finish.
		long game = bob.call("challenge_player", new JSONObject().put("fb_id", "100001").put("fb_name", "Sam Tester"))
				.getJSONObject("game").getLong("id");
		play(bob, game, 0, 12);
		// ann signs in with this device's Facebook account, the one bob challenged
		Landing landing = host.launch(Landing.class);
		signInWithFacebook("ann");
		host.waitFor(() -> landing.gamesYourTurn.layoutElements.size() == 1);
		assertEquals("bob has invited you to play! / Your turn to finish round 1", row(landing.gamesYourTurn, 0));

		landing.gamesYourTurn.layoutElements.get(0).performClick();
		// The negative button declines and leaves Landing on top; clicking the row again and
		// choosing positive opens the game screen, where the challenger's score stays hidden until
		// this user plays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertEquals(landing, host.top());
		landing.gamesYourTurn.layoutElements.get(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		GameInProgressActivity gip = (GameInProgressActivity) host.top();
		assertEquals("Hidden", gip.scoreA1.getText().toString());
		assertEquals("Your turn", gip.scoreB1.getText().toString());
		assertEquals(View.VISIBLE, gip.playButton.getVisibility());
	}

	@Test
	public void howToPlayOpensTheGuideInTheBrowser() {
		signIn("ann@example.com", "ann");
		host.launch(Landing.class);
		click(R.id.buttonStartGame);
		((ViewGroup) host.top().findViewById(R.id.startNewGameLayout)).getChildAt(3).performClick(); // How to play
		// The click leaves the app: the first outside intent is an ACTION_VIEW with an https link.
		host.idle();
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		assertTrue(host.outside.get(0).getDataString().startsWith("https://"));
	}
}

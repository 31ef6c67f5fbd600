/*
 * Shows the signed-in player's Facebook friends as tappable rows and starts a game with the one
 * tapped. onResume builds the rows at once from FacebookFriend.all. While that list is still null,
 * onResume asks GameStatusUpdateService for it and polls every half second until it appears. Each
 * row sends a ChallengePlayer request, whose answer is stored in GameManager as the current game
 * before the activity closes with RESULT_USER_STARTED_NEW_GAME.
 */
package me.frend.wordswipe;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.inject.Inject;

import me.frend.wordswipe.api.ChallengePlayer;
import me.frend.wordswipe.model.FacebookFriend;
import me.frend.wordswipe.model.GameInProgress;

import org.apache.http.message.BasicNameValuePair;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Lists the Facebook friends (with the app, then without); tapping one challenges them.
 */
@ContentView(R.layout.facebookfriends)
public class FacebookFriendsActivity extends RoboBaseActivity {
	@InjectView(R.id.scrollViewFacebookFriends)
	ScrollView scrollViewFacebookFriends;

	@InjectView(R.id.facebookFriendsLayout)
	LinearLayout facebookFriendsLayout;

	@InjectView(R.id.withAppLayout)
	LinearLayout withAppLayout;

	@InjectView(R.id.withoutAppLayout)
	LinearLayout withoutAppLayout;

	@Inject
	GameManager gameManager;

	@Inject
	GameStatusUpdateService gameStatusUpdateService;

	/**
	 * Set once the rows are built, so a later onResume or a poll still queued doesn't add every
	 * friend a second time.
	 */
	private boolean shown = false;

	@Override
	protected void onResume() {
		super.onResume();
		// When the list is loaded and its rows are already shown, neither branch runs and the
		// screen stays as it is.
		if (FacebookFriend.all != null && !shown) {
			showFriends();
		} else if (FacebookFriend.all == null) {
			// fetched while Landing showed for Facebook users; for others, from this device's account
			Session session = Session.getActiveSession();
			if (session == null || !session.isOpened()) {
				Session.openActiveSession(this, true, null);
			}
			gameStatusUpdateService.getFacebookFriends(this);
			waitForFriends();
		}
	}

	// the service fills FacebookFriend.all a little later
	protected void waitForFriends() {
		// Re-schedules itself every 500 ms while the list is null; the check on shown keeps it
		// from rebuilding rows that onResume already built.
		scrollViewFacebookFriends.postDelayed(new Runnable() {
			public void run() {
				if (FacebookFriend.all == null) {
					waitForFriends();
				} else if (!shown) {
					showFriends();
				}
			}
		}, 500);
	}

	protected void showFriends() {
		shown = true;
		for (final FacebookFriend friend : FacebookFriend.all) {
			FacebookAvatarImageView avatar = new FacebookAvatarImageView(this);
			avatar.setImageResource(R.drawable.facebook_avatar_placeholder);
			avatar.setPadding(0, 0, 16, 0);
			TextView name = new TextView(this);
			name.setText(friend.name);
			name.setTextColor(Color.WHITE);

			LinearLayout row = new LinearLayout(this);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(8, 8, 8, 8);
			row.addView(avatar);
			row.addView(name);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					challenge(friend);
				}
			});
			(friend.installed ? withAppLayout : withoutAppLayout).addView(row);
		}
	}

	protected void challenge(FacebookFriend friend) {
		ChallengePlayer request = new ChallengePlayer() {
			@Override
			protected void onResponseReceived(GameInProgress game) {
				// The game is stored before it is made current, and the result is set before
				// finish so the calling activity receives it.
				gameManager.putGame(game);
				gameManager.setCurrentGame(game);
				// Landing opens the new game
				setResult(RESULT_USER_STARTED_NEW_GAME, new Intent());
				FacebookFriendsActivity.this.finish();
			}

			@Override
			protected void onErrorResponseReceived() {
				FacebookFriendsActivity.this.restart_on_crash();
			}
		};
		// The challenge names the friend by Facebook id and name, along with the player's own user
		// id.
		request.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)),
				new BasicNameValuePair("fb_id", friend.fbId),
				new BasicNameValuePair("fb_name", friend.name));
	}
}

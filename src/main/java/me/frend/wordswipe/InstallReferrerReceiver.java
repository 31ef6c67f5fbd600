/*
 * Handles the install referrer broadcast. It splits the referrer string into decoded key/value
 * pairs. When the string names an invite_friend action and both inviter fields are present, it
 * sends a challenge request to that inviter for the stored user. Responses and errors are ignored,
 * and any exception during parsing or sending is caught and dropped.
 */
package me.frend.wordswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;
import java.util.HashMap;

import me.frend.wordswipe.api.ChallengePlayer;
import me.frend.wordswipe.model.GameInProgress;

import org.apache.http.message.BasicNameValuePair;

public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReferrerReceiver";
    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        HashMap<String, String> values = new HashMap<String, String>();
        try {
            if (intent.hasExtra("referrer")) {
                // decode the referring Uri string and
                // look for the inviter_facebook_id parameter
                String referrerString = intent.getStringExtra("referrer");
                // Example: "game_action=invite_friend&inviter_name=a%20b" yields
                // game_action→invite_friend and inviter_name→"a b". A piece with no "=" maps its
                // key to an empty string, and a repeated key keeps its last value.
                for (String s : referrerString.split("&")) {
                    String[] pair = s.split("=");
                    values.put(URLDecoder.decode(pair[0]), pair.length > 1 ? URLDecoder.decode(pair[1]) : "");
                }

                String action = values.get("game_action");
                // A referrer without game_action makes action null; the resulting exception lands
                // in the catch below, so nothing is sent.
                if (action.equals("invite_friend")
                        && values.get("inviter_facebook_id") != null
                        && values.get("inviter_name") != null) {
                    final ChallengePlayer request = new ChallengePlayer() {
                        @Override
                        protected void onResponseReceived(GameInProgress game) {
                        }
                        @Override
                        protected void onErrorResponseReceived() {
                        }
                    };
                    // Uses the user id held statically in PreferenceModel when the broadcast
                    // arrives, along with the inviter's id and name.
                    request.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)),
                            new BasicNameValuePair("fb_id", String.valueOf(values.get("inviter_facebook_id"))),
                            new BasicNameValuePair("fb_name", String.valueOf(values.get("inviter_name"))));
                }
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Posts a session request and passes the reply's "game" object to onResponseReceived as a
 * GameInProgress; a missing or malformed game goes to onError instead.
 */
package me.frend.wordswipe.api;

import me.frend.wordswipe.model.GameInProgress;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChallengePlayer extends SessionApi {
	
	protected abstract void onResponseReceived(GameInProgress game);
	
	@Override
	protected void onJsonResponseReceived(JSONObject resp) {
		try {
			GameInProgress game = new GameInProgress(resp.getJSONObject("game"));
			onResponseReceived(game);
		} catch (JSONException e) {
			onError(resp);
		}
	}
}

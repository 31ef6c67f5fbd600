/*
 * Posts a session request and turns the reply into a ResponseType, building GameInProgress objects
 * from the games array only when update is true.
 */
package me.frend.wordswipe.api;

import java.util.ArrayList;

import me.frend.wordswipe.model.GameInProgress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameStatusUpdate extends SessionApi {

	public class ResponseType {
		public boolean update;
		public boolean queued;
		public long nextPollInterval;
		public ArrayList<GameInProgress> gamesInProgress;
	}
	
	protected abstract void onResponseReceived(ResponseType resp);
	
	@Override
	protected void onJsonResponseReceived(JSONObject resp) {
		ResponseType rt = new ResponseType();

		try {
			rt.update = resp.getBoolean("update");
			rt.queued = resp.getBoolean("queued");

			// When update is false, games is not read and gamesInProgress stays null, so callers
			// must check update before using the list.
			if (rt.update) {
				JSONArray gip = resp.getJSONArray("games");
				int numGames = gip.length();
				rt.gamesInProgress = new ArrayList<GameInProgress>();
				for (int i = 0; i < numGames; i++) {
					GameInProgress g = new GameInProgress(
							gip.getJSONObject(i));
					rt.gamesInProgress.add(g);
				}
			}

		} catch (JSONException e) {
			// Any malformed flag or game entry discards the whole reply: onError runs and
			// onResponseReceived does not.
			onError(resp);
			return;
		}

		onResponseReceived(rt);
	}

}

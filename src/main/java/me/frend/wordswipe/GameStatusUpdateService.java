/*
 * Keeps GameManager's games in step with the server and prefetches the user's Facebook friends.
 * Each start intent does nothing unless the user is registered. Otherwise it either calls the game
 * status API, passing a since time taken from the last refresh that carried data, or queries the
 * Graph API for friends. Replies store games in GameManager, update RandomMatching's queue flag
 * and broadcast so that listening screens reload. Friends are sorted by name and published to
 * FacebookFriend.all on the main thread.
 */
package me.frend.wordswipe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphUser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.frend.wordswipe.api.GameStatusUpdate;
import me.frend.wordswipe.model.FacebookFriend;
import me.frend.wordswipe.model.GameInProgress;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.service.RoboService;

/**
 * Work is requested by startService with action "now", "ifstale" or "fb"; no action (a push)
 * counts as "now". Binding through MyBinder only hands out this instance.
 */
public class GameStatusUpdateService extends RoboService {

    public class MyBinder extends Binder {
        GameStatusUpdateService getService() {
        	return GameStatusUpdateService.this;
        }
    }
	private static final String TAG = "GameStatusUpdateService";

	/**
	 * Epoch zero until the first update that carries data, so the first request always counts as
	 * stale and asks for games since time 0.
	 */
	public Date lastRefresh = new Date(0);

	@Inject GameManager gameManager;

	private final IBinder mBinder = new MyBinder(); 

	/**
	 * Milliseconds; an ifstale request made within 20 s of the last refresh that carried data is
	 * dropped.
	 */
	private static final long STALENESS_THRESHOLD = 20000;
	
	/**
	 * Callers use these helpers to send an intent to this service, so the work runs through
	 * onStartCommand rather than in the caller.
	 */
	private void triggerUpdate(Context context, boolean now) {
		Intent i = new Intent(context, GameStatusUpdateService.class);
		i.setAction(now ? "now" : "ifstale");
		context.startService(i);
	}
	
	public void forceUpdateNow(Context context) {
		triggerUpdate(context, true);
	}
	
	public void updateIfStale(Context context) {
		triggerUpdate(context, false);
	}
	
	public void getFacebookFriends(Context context) {
		Intent i = new Intent(context, GameStatusUpdateService.class);
		i.setAction("fb");
		context.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Preferences are loaded before any command runs, because onStartCommand checks
		// registration and the request sends the stored user id.
		PreferenceModel.loadPreferences(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if ( PreferenceModel.isRegistered() ) {
			if ( intent.getAction() == null || intent.getAction().equals("now") ) {
				doGameStatusUpdate();
			} else if ( intent.getAction().equals("ifstale") ) {
				if ( staleEnough() ) {
					doGameStatusUpdate();
				}
			} else if ( intent.getAction().equals("fb") ) {
				doPrefetchFacebookFriends();
			}
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted to redo these
		// commands.
		return START_NOT_STICKY;
	}

	protected boolean staleEnough() {
		Date now = new Date();
		return now.getTime() - lastRefresh.getTime() >= STALENESS_THRESHOLD;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	protected void doGameStatusUpdate() {
        GameStatusUpdate gameStatusUpdateApi = new GameStatusUpdate() {

            @Override
			protected void onResponseReceived(ResponseType response) {
				// The queue flag is copied on every reply, but lastRefresh and the stored games
				// change only when the reply carries an update; the broadcast goes out either way.
				RandomMatching.queued = response.queued;

				if ( response.update ) {
					lastRefresh = new Date();
					storeUpdatedGames(response.gamesInProgress);
				}

				Intent tellLandingToUpdateGames = new Intent();
		        tellLandingToUpdateGames.setAction("me.frend.wordswipe.updategames");
		        sendBroadcast(tellLandingToUpdateGames);
			}

			@Override
			protected void onError(JSONObject response) {
				
			}
			
			@Override
			protected void onErrorResponseReceived() {
				Intent handleApiError = new Intent();
		        handleApiError.setAction("me.frend.wordswipe.handleApiError");
		        sendBroadcast(handleApiError);
			}
        };
        // since is sent in whole seconds; for example a lastRefresh of 20500 ms becomes 20.
        gameStatusUpdateApi.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)),
        		new BasicNameValuePair("since", String.valueOf(lastRefresh.getTime()/1000) ) );
	}

	protected void storeUpdatedGames(Collection<GameInProgress> updatedGames) {
		for ( GameInProgress g : updatedGames ) {
			gameManager.putGame(g);
		}
	}

	protected void storeFacebookFriends(final List<FacebookFriend> all) {
		// Sorting runs on the callback's thread over a copy, and only the swap of
		// FacebookFriend.all is posted to the main looper, so UI code sees a fully built list.
		final List<FacebookFriend> sortedList = new ArrayList<FacebookFriend>(all.size());
		sortedList.addAll(all);
		Collections.sort(sortedList, new FacebookFriendComparator());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				FacebookFriend.all = new ArrayList<FacebookFriend>(all.size());
			    FacebookFriend.all.addAll(sortedList);
			}
		});
	}

	protected void doPrefetchFacebookFriends() {
		Session session = Session.getActiveSession();
	    if (session != null && session.isOpened()) {
	      Request request = buildFriendsGraphRequest(session);

	      request.setCallback(new Request.Callback() {
				public void onCompleted(Response response) {
					List<GraphUser> friends = response.getGraphObjectAs(GraphMultiResult.class).getData().castToListOf(GraphUser.class);
					List<FacebookFriend> all = new ArrayList<FacebookFriend>(friends.size());
					for ( GraphUser u : friends ) {
						String name = u.getName();
						String id = u.getId();
						JSONObject property = (JSONObject)u.getProperty("picture");
						Uri picture = null;
						// A picture object without data.url leaves picture null and still keeps
						// the friend.
						try { picture = Uri.parse(property.getJSONObject("data").getString("url")); } catch (JSONException e) { }
						// installed counts as false when the property is absent.
						boolean installed = u.getProperty("installed") != null && (Boolean)u.getProperty("installed");
						all.add(new FacebookFriend(id, name, picture, installed));
					}
					storeFacebookFriends(all);
				}
	      });

	      request.executeAsync();
	    }
	}
	
	private Request buildFriendsGraphRequest(Session session) {
	    Request request = Request.newGraphPathRequest(session, "me/friends", null);
	    Bundle params = request.getParameters();
	    params.putString("fields", "id,name,picture,installed");
	    request.setParameters(params);
	    return request;
	}
	
	/**
	 * Orders friends by name with String.compareTo, which is case-sensitive, so uppercase names
	 * sort before lowercase ones.
	 */
	private class FacebookFriendComparator implements Comparator<FacebookFriend> {
		public int compare(FacebookFriend lhs, FacebookFriend rhs) {
			return lhs.name.compareTo(rhs.name);
		}
	}
}

/*
 * Obtains a new session key and iv through a sync request.
 */
package me.frend.wordswipe.api;

import me.frend.wordswipe.api.lib.SyncData;
import me.frend.wordswipe.api.lib.exceptions.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewSession extends SyncApi {
	
	protected abstract void onResponseReceived(String sessionKey, String sessionIv);
	
	@Override
	protected void onJsonResponseReceived(JSONObject resp) {
    	// resp is the msg that SyncApi already unwrapped, and it is itself an envelope: it is
    	// unwrapped again with the fixed key, and its emsg must be JSON holding "key" and "iv".
    	try {
    		SyncData syncData = new SyncData();
    		syncData.fromHTTPJSON(resp);
    		JSONObject emsgJSON = new JSONObject(syncData.getEmsg());
    		onResponseReceived(emsgJSON.getString("key"), emsgJSON.getString("iv"));
        } catch(JSONException e) {
        	onError(resp);
        } catch (ApiException e){
        	onApiError(resp);
        }
	}
	
}

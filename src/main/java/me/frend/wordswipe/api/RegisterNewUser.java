/*
 * Registers a user through a sync request; user_id, sk and iv are all required, and if any is
 * missing the reply goes to onError instead.
 */
package me.frend.wordswipe.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterNewUser extends SyncApi {
    
    protected abstract void onResponseReceived(long userId, String sessionKey, String sessionIv);
    
    @Override
    protected void onJsonResponseReceived(JSONObject resp) {
        try {
            onResponseReceived(resp.getLong("user_id"), resp.getString("sk"), resp.getString("iv"));
        } catch(JSONException e) {
            onError(resp);
        }
    }
    
}

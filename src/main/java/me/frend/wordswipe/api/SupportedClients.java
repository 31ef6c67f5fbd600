/*
 * Posts an empty data field whatever pairs are passed, and hands the reply's msg object to
 * onJsonResponseReceived without any key-based decoding.
 */
package me.frend.wordswipe.api;

import me.frend.wordswipe.api.lib.exceptions.ApiException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SupportedClients extends ApiRequest {
    public void execute(BasicNameValuePair... msg) {
        try {
        	// no parameters are sent, only an empty data field
            String msgStr = "";
            task.execute(new BasicNameValuePair("data", msgStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onEmsgResponseReceived(JSONObject resp) throws JSONException, ApiException {  
    	// msg must be a JSON object here, not a string; otherwise JSONException sends the reply to
    	// onError.
    	onJsonResponseReceived(resp.getJSONObject("msg"));
    }
}

/*
 * Sends requests encrypted with the stored session credentials and unwraps replies with the same
 * credentials before handing them to onJsonResponseReceived.
 */
package me.frend.wordswipe.api;

import me.frend.wordswipe.api.lib.SessionData;
import me.frend.wordswipe.api.lib.exceptions.ApiException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionApi extends ApiRequest {
    /**
     * Pairs are merged into one JSON object, so a repeated name keeps its last value; the result
     * becomes the SessionData emsg and is posted as the single form field "data". If building the
     * envelope raises ApiException, an error envelope is posted instead; any other exception is
     * only printed, so no request is sent and no callback runs.
     */
    public void execute(BasicNameValuePair... msg) {
        SessionData sessionData = new SessionData();

        try {
            int len = msg.length;
            JSONObject json = new JSONObject();
            for (int i=0; i < len; i++) {
                json.put(msg[i].getName(), msg[i].getValue());
            }
            sessionData.setEmsg(json.toString());
            sessionData.setMsg(json.toString());
            task.execute(new BasicNameValuePair("data", sessionData.toJSONString()));
        } catch (ApiException ae) {
        	task.execute(new BasicNameValuePair("data", sessionData.errorToJSONString(ae)));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEmsgResponseReceived(JSONObject resp) throws JSONException, ApiException {
    	SessionData sessionData = new SessionData();
    	sessionData.fromHTTPJSON(resp);
    	
    	// Only reached when api.status is OK; the decoded msg must itself be JSON, or
    	// JSONException sends the reply to onError.
    	onJsonResponseReceived(new JSONObject(sessionData.getMsg()));
    }

}

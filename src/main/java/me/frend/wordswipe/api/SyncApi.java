/*
 * Works like SessionApi but keyed with the fixed SyncData key and iv, so it needs no stored
 * session credentials.
 */
package me.frend.wordswipe.api;

import me.frend.wordswipe.api.lib.SyncData;
import me.frend.wordswipe.api.lib.exceptions.ApiException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncApi extends ApiRequest {
    /**
     * Builds {"name":"value",...} from the pairs (a repeated name keeps its last value), wraps it
     * as the SyncData emsg and posts it as "data"; an ApiException posts the error envelope
     * instead, and other exceptions are printed with nothing sent.
     */
    public void execute(BasicNameValuePair... msg) {
    	SyncData syncData = new SyncData();
    	try{
    		int len = msg.length;
    		JSONObject json = new JSONObject();
    		for(int i = 0; i < len; i++){
    			json.put(msg[i].getName(), msg[i].getValue());
    		}
    		syncData.setEmsg(json.toString());
    		syncData.setMsg(json.toString());
    		syncData.toJSONString();
    		
    		task.execute(new BasicNameValuePair("data", syncData.toJSONString()));
    	}catch(ApiException ae){
    		task.execute(new BasicNameValuePair("data", syncData.errorToJSONString(ae)));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @Override
    protected void onEmsgResponseReceived(JSONObject resp) throws JSONException, ApiException {  
        SyncData syncData = new SyncData();
        syncData.fromHTTPJSON(resp);
        
        // The reply's msg is parsed as JSON and passed on; a non-JSON msg throws JSONException,
        // which onPostExecute routes to onError.
        onJsonResponseReceived(new JSONObject(syncData.getMsg()));
    }
}

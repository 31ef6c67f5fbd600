/*
 * Base of every API call: a subclass's execute hands name-value pairs to the inner Task, which
 * POSTs them form-encoded to the server base URL plus the endpoint on a background thread and
 * parses the reply as JSON. Back on the UI thread the Task checks api.status and either passes the
 * reply to onEmsgResponseReceived, where subclasses unwrap it and call onJsonResponseReceived, or
 * routes it to an error hook. Each instance owns one Task, and an AsyncTask can be executed only
 * once, so each request object serves a single call.
 */
package me.frend.wordswipe.api;

import android.os.AsyncTask;

import java.util.Arrays;

import me.frend.wordswipe.Constants;
import me.frend.wordswipe.HttpRequest;
import me.frend.wordswipe.api.lib.exceptions.ApiException;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {

	protected Task task;
	private String endpointPath;
	
	// derives the endpoint from the API class name, e.g. CheckDeviceAndUser -> check_device_and_user
	protected String endpoint(){
		if(endpointPath == null){
			// getSuperclass takes the name one level above the runtime class, so a request is
			// expected to be an anonymous or direct subclass of the named API class.
			String className = this.getClass().getSuperclass().getSimpleName();
			// Trace: "CheckDeviceAndUser" becomes "_Check_Device_And_User", then
			// "_check_device_and_user"; substring(1) drops the leading underscore.
			className = className.replaceAll("[A-Z]", "_$0").toLowerCase();
			return className.substring(1);
		}
		return endpointPath;
	}

	protected abstract void onJsonResponseReceived(JSONObject responseJSON) throws JSONException;
	protected abstract void onEmsgResponseReceived(JSONObject responseJSON) throws JSONException, ApiException;
	protected abstract void onErrorResponseReceived();
	
	// override if you want different error behavior
	protected void onError(JSONObject responseJSON){ onErrorResponseReceived(); }
	protected void onApiError(JSONObject responseJSON){ onErrorResponseReceived(); }
	
	public ApiRequest(){
		task = new Task();
	}
	
	public ApiRequest(String endpoint){
		this();
		endpointPath = endpoint;
	}
	
	protected class Task extends AsyncTask<BasicNameValuePair, Void, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(BasicNameValuePair... params) {
			HttpRequest req = new HttpRequest();
			String urlStr = Constants.getServer_base_url() + "/" + endpoint();
			String paramStr = URLEncodedUtils.format(Arrays.asList(params),"utf-8");
			String resp = req.sendPost(urlStr, paramStr);
			JSONObject data = null;
			
			// A null reply and any parse failure both leave data null, which onPostExecute reports
			// through onApiError(null).
			if(resp != null){
				try{
					data = new JSONObject(resp);
				}catch(JSONException je){
					// return null to return error
				}catch(Exception e){
					// return null to return error
				}
			}

			return data;
		}
		
		@Override
		protected void onPostExecute(JSONObject resp) {
			if (resp==null){
				onApiError(null);
			}else{
				try {
					// A missing api object or status throws JSONException and goes to onError; a
					// non-OK status goes to onApiError without any unwrapping.
					if(resp.getJSONObject("api").getInt("status") == Constants.API_OK){    
			        onEmsgResponseReceived(resp);
			  }else{
	          onApiError(resp);
			  }
		}catch(JSONException je){
			onError(resp);
			}catch(ApiException ae){
				onApiError(resp);
			}
			}
		}
	}
}

/*
 * Posts a session request and reports success through onResponseReceived, ignoring reply fields.
 */
package me.frend.wordswipe.api;

import org.json.JSONObject;

public abstract class RegisterForGcm extends SessionApi {

	protected abstract void onResponseReceived();
	
	@Override
	protected void onJsonResponseReceived(JSONObject resp) {
		onResponseReceived();
	}
    
}

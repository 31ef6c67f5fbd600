/*
 * Posts a sync request and copies the reply into a ResponseType; the two registration flags are
 * required, the other fields are optional.
 */
package me.frend.wordswipe.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckDeviceAndUser extends SyncApi {
	/**
	 * Fields the reply omits keep their defaults: null for the strings and 0 for user_id.
	 */
	public class ResponseType {
		public boolean email_is_registered;
		public boolean device_is_registered;
		public String sk;
		public String iv;
		public String handle;
		public long user_id;
	}

	protected abstract void onResponseReceived(ResponseType resp);

	@Override
	protected void onJsonResponseReceived(JSONObject resp) {

		ResponseType rt = new ResponseType();

		try {
			rt.email_is_registered = resp.getBoolean("email_is_registered");
			rt.device_is_registered = resp.getBoolean("device_is_registered");

			if (resp.has("sk"))
				rt.sk = resp.getString("sk");
			if (resp.has("iv"))
				rt.iv = resp.getString("iv");
			if (resp.has("handle"))
				rt.handle = resp.getString("handle");
			if (resp.has("user_id"))
				rt.user_id = resp.getLong("user_id");

		} catch (JSONException e) {
			// A missing or non-boolean flag sends the reply to onError and onResponseReceived is
			// skipped.
			onError(resp);
			return;
		}

		onResponseReceived(rt);

	}

}

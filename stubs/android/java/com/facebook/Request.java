// Stand-in for the Facebook Android SDK's com.facebook.Request, not the real one.
// GETs <facebook.graph_url>/<path>?access_token=..&params on a background thread.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Returns nothing here, while the SDK's executeAsync returns the RequestAsyncTask it starts.
	 */
	public void executeAsync() {
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... v) {
				return new Response(fetch());
			}

			@Override
			protected void onPostExecute(Response response) {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		}.execute();
	}

	// the answer's JSON as a graph object, or null on any failure
	private GraphObject fetch() {
		try {
			StringBuilder url = new StringBuilder(System.getProperty("facebook.graph_url", "http://127.0.0.1:8642/graph"));
			url.append('/').append(graphPath).append("?access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));
			for (String key : parameters.keySet()) {
				url.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
			try {
				// A non-200 answer yields a Response with no graph object and no error detail,
				// whereas the SDK's Response also carries a FacebookRequestError.
				if (c.getResponseCode() != 200) {
					return null;
				}
				InputStream in = c.getInputStream();
				return new GraphObject.Json(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}

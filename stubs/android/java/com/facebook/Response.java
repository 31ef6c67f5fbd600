// Stand-in for the Facebook Android SDK's com.facebook.Response, not the real one.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	// null when the request failed
	public <T extends GraphObject> T getGraphObjectAs(Class<T> type) {
		return graphObject == null ? null : type.cast(graphObject);
	}
}

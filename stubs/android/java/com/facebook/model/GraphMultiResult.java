// Stand-in for the Facebook Android SDK's com.facebook.model.GraphMultiResult, not the real one.
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {

	GraphObject.Items getData();
}

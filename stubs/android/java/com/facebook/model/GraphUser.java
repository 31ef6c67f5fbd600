// Stand-in for the Facebook Android SDK's com.facebook.model.GraphUser, not the real one.
package com.facebook.model;

public interface GraphUser extends GraphObject {

	String getId();

	String getName();
}

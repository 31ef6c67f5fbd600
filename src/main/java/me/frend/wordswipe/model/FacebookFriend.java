/*
 * Plain holder for a Facebook friend's id, name, picture URI and installed flag, plus a static
 * list that this class itself never fills.
 */
package me.frend.wordswipe.model;

import android.net.Uri;

import java.util.List;

public class FacebookFriend {

	public static List<FacebookFriend> all;

	public String fbId;
	public String name;
	public Uri picture;
	public boolean installed;
	
	public FacebookFriend(String fbId, String name, Uri picture, boolean installed) {
		super();
		this.fbId = fbId;
		this.name = name;
		this.picture = picture;
		this.installed = installed;
	}
}

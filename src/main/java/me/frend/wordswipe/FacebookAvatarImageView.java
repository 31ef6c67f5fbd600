package me.frend.wordswipe;

import android.content.Context;
import android.widget.ImageView;

/**
 * The other player's avatar in a games list row.
 */
public class FacebookAvatarImageView extends ImageView {

	public FacebookAvatarImageView(Context context) {
		super(context);
	}
}

/*
 * Starts GameStatusUpdateService whenever a broadcast it is registered for arrives, ignoring the
 * intent's contents.
 */
package me.frend.wordswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartGameStatusUpdateBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent i) {
		context.startService(new Intent(context, GameStatusUpdateService.class));
	}
}

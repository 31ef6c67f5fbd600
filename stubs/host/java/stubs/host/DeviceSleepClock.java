/*
 * Part of the host (see Host): SystemClock.sleep waits as on a device. Robolectric's paused clock
 * would instead jump ahead at once, so Landing's 20-second poll thread would post without pause.
 */
package stubs.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleepClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		// like the device's, it waits out interrupts and keeps them for the caller
		long end = System.currentTimeMillis() + millis;
		boolean interrupted = false;
		for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
}

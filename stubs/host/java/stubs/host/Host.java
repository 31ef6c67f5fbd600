/*
 * Stand-in for the Android system around the app under Robolectric (the app's host), used by the
 * start runner and the tests. It does only what a device does and Robolectric leaves to the test:
 * hands a bound service its binder, runs started services, opens the activity an intent starts
 * (in a device's order, delivering results when it finishes) and gives MediaPlayer media info.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import me.frend.wordswipe.SoundEffectService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host {

	public final Application app = RuntimeEnvironment.getApplication();
	/** Intents for other apps (market, browser): a device would open another app. */
	public final List<Intent> outside = new ArrayList<Intent>();

	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final Set<Activity> stopped = new HashSet<Activity>();
	/** Intents already opened: Robolectric's application-wide list keeps them too. */
	private final Set<Intent> taken = new HashSet<Intent>();
	private int startId = 0;

	public Host() {
		// background work of AsyncTasks runs in line, so idle() returns with it done
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundEffectService.class),
				service(SoundEffectService.class).onBind(new Intent(app, SoundEffectService.class)));
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> c) {
		if (!services.containsKey(c)) {
			services.put(c, Robolectric.buildService(c).create());
		}
		return (T) services.get(c).get();
	}

	/** Starts the app as the launcher does, and runs until it settles. */
	public <T extends Activity> T launch(Class<T> c) {
		ActivityController<T> launched = Robolectric.buildActivity(c, new Intent(app, c)).setup();
		stack.add(launched);
		idle();
		return launched.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and the host's work until nothing is left to do. */
	public void idle() {
		for (boolean busy = true; busy;) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = startServices() | openActivities() | closeActivities();
		}
	}

	/** Lets time pass on the main looper (delayed posts, timers), then settles. */
	public void idleFor(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			idle();
		}
	}

	/**
	 * Settles until the condition holds, or fails after a while. The app's own threads (Landing's
	 * poll) run in real time, so each step also gives them some.
	 */
	public void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			idleFor(100);
			LockSupport.parkNanos(10000000);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the app did not get there");
		}
	}

	/** The user leaves the app: the activity on top stops, so nothing of it runs on in the next test. */
	public void leave() {
		if (!stack.isEmpty() && stopped.add(top())) {
			stack.get(stack.size() - 1).pause().stop();
		}
	}

	/** The back key. */
	public void back() {
		top().onBackPressed();
		idle();
	}

	private boolean startServices() {
		boolean any = false;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; any = true) {
			try {
				Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				service(c);
				services.get(c).withIntent(i).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return any;
	}

	private boolean openActivities() {
		boolean any = false;
		for (IntentForResult i; (i = next()) != null; any = true) {
			if (i.intent.getComponent() == null) {
				outside.add(i.intent);
				continue;
			}
			taken.add(i.intent);
			// as a device: pause the one below, open the new one, then stop the one below
			ActivityController<? extends Activity> below = !stack.isEmpty() && stopped.add(top()) ? stack.get(stack.size() - 1).pause() : null;
			try {
				Class<? extends Activity> c = Class.forName(i.intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> opened = Robolectric.buildActivity(c, i.intent).setup();
				requestCodes.put(opened.get(), i.requestCode);
				stack.add(opened);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			if (below != null) {
				below.stop();
			}
		}
		return any;
	}

	private IntentForResult next() {
		Activity top = top();
		if (top != null) {
			return shadowOf(top).getNextStartedActivityForResult();
		}
		Intent i;
		do {
			i = shadowOf(app).getNextStartedActivity();
		} while (i != null && taken.contains(i));
		return i == null ? null : new IntentForResult(i, -1, null);
	}

	private boolean closeActivities() {
		boolean any = false;
		for (int n = stack.size() - 1; n >= 0; n--) {
			ActivityController<? extends Activity> c = stack.get(n);
			Activity a = c.get();
			if (!a.isFinishing()) {
				continue;
			}
			any = true;
			boolean wasTop = n == stack.size() - 1;
			stack.remove(n);
			if (!stopped.remove(a)) {
				c.pause().stop();
			}
			c.destroy();
			Integer requestCode = requestCodes.remove(a);
			if (n > 0 && wasTop) {
				ActivityController<? extends Activity> below = stack.get(n - 1);
				if (requestCode != null && requestCode >= 0) {
					shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				}
				// one that finished on the result is left to close
				if (!below.get().isFinishing() && stopped.remove(below.get())) {
					below.restart().resume();
				}
			}
		}
		return any;
	}
}

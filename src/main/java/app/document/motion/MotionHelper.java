package app.document.motion;

import android.os.Handler;
import android.os.Looper;

import app.document.util.AndroidHost;

/**
 * Hands a new motion state on to its owner: the owner is refreshed now, or on the main thread
 * when deferred.
 */
public class MotionHelper {
	public static void attach(AndroidHost host, final Refreshable target, boolean deferred, int level) {
		if (target == null) return;
		if (deferred) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.refresh();
				}
			});
		} else {
			target.refresh();
		}
	}
}

/*
 * Static facade that chooses one AnimatorCompatImpl once, when the class loads, based on the
 * platform API level, and forwards cancel, addListener and start to it unchanged.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;

final class AnimatorCompat {

	private static final AnimatorCompatImpl impl;

	static {
		// API level 19 and above gets AnimatorPauseController, and older releases fall back to
		// AnimatorCompatImplBase.
		if (Build.VERSION.SDK_INT >= 19) {
			impl = new AnimatorPauseController();
		} else {
			impl = new AnimatorCompatImplBase();
		}
	}

	static void cancel(final Animator animator) {
		impl.cancel(animator);
	}

	static void addListener(final Animator animator, final AnimatorListenerAdapter listener) {
		impl.addListener(animator, listener);
	}

	static void start(final Animator animator) {
		impl.start(animator);
	}
}

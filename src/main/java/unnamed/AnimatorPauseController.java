package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Pauses and resumes an animator and adds pause listeners to it.
 */
final class AnimatorPauseController implements AnimatorCompatImpl {
  /**
   * Each method passes straight through to the platform Animator methods of the same name.
   */
  @Override
  public final void pause(Animator animator) {
    animator.pause();
  }

  @Override
  public final void resume(Animator animator) {
    animator.resume();
  }

  @Override
  public final void addPauseListener(Animator animator, AnimatorListenerAdapter pauseListener) {
    animator.addPauseListener(pauseListener);
  }
}

/*
 * Builds the entry animation for a view group's children: each child fades in while sliding down
 * into place from one own height above.
 */
package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public final class LayoutAnimations {

    /**
     * Creates a fade-in and slide-down layout animation.
     */
    public static LayoutAnimationController create() {
        // Passing true makes both child animations share the set's interpolator.
        final AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        set.addAnimation(animation);

        // The 0.5 delay staggers children by half of the set's 300 ms duration. Child 0 starts at
        // 0 ms, child 1 at 150 ms and child 2 at 300 ms.
        return new LayoutAnimationController(set, 0.5f);
    }
}

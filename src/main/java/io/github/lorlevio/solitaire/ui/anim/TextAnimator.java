/*
 * Makes a text view blink by running a reversing alpha animation on it.
 */
package io.github.lorlevio.solitaire.ui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public final class TextAnimator {
    public static final void blink(TextView view) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100L);
        animation.setStartOffset(100L);
        // 5 repeats give six 100 ms passes alternating fade-in and fade-out.
        animation.setRepeatMode(Animation.REVERSE);
        // With fillAfter left unset, the view returns to its normal alpha when the blinking ends.
        animation.setRepeatCount(5);
        view.startAnimation(animation);
    }
}

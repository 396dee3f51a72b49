/*
 * A FrameLayout plays heart animations over its content by adding short-lived ImageViews and
 * removing each one when its animation ends. showLikeAnimation sends out a staggered burst of
 * small hearts that drift upward and fade. showCenterLikeAnimation pops a single larger heart in
 * the middle.
 */
package solvevel.hlx.yu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Random;

public class LikeAnimationView extends FrameLayout {
    private Random random = new Random();

    public LikeAnimationView(@NonNull Context context) {
        super(context);
    }

    public LikeAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLikeAnimation() {
        // Five hearts are posted at 0, 100, 200, 300 and 400 ms, and each lasts 1.5 s, so the
        // burst spans about 1.9 s.
        int count = 5;
        for (int i = 0; i < count; i++) {
            postDelayed(() -> addFlyingHeart(), i * 100);
        }
    }

    private void addFlyingHeart() {
        ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.sc1);

        // The side length is 60 to 99 pixels, since nextInt(40) gives 0 to 39.
        int size = 60 + random.nextInt(40);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = android.view.Gravity.CENTER;
        heart.setLayoutParams(params);

        addView(heart);

        // Each heart starts at the center. endX lies within 100 px to the left or right, and endY
        // between 300 and 500 px upward; for example, nextFloat 0.5 gives endX 0 and endY -400.
        float startX = 0;
        float startY = 0;
        float endX = (random.nextFloat() - 0.5f) * 200;
        float endY = -300 - random.nextFloat() * 200;

        // The alpha keyframes are evenly spaced, so the heart fades in over the first 500 ms,
        // stays opaque, and fades out over the last 500 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(heart, "alpha", 0f, 1f, 1f, 0f);
        alphaAnimator.setDuration(1500);

        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(heart, "translationX", startX, endX);
        translateXAnimator.setDuration(1500);

        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(heart, "translationY", startY, endY);
        translateYAnimator.setDuration(1500);

        // The scale-up takes only 300 ms while the other animators run for 1500 ms; the set ends
        // when the longest one finishes.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(heart, "scaleX", 0.5f, 1.0f);
        scaleXAnimator.setDuration(300);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(heart, "scaleY", 0.5f, 1.0f);
        scaleYAnimator.setDuration(300);

        // The tilt ends somewhere between -90 and 90 degrees.
        float rotation = (random.nextFloat() - 0.5f) * 180;
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(heart, "rotation", 0f, rotation);
        rotationAnimator.setDuration(1500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
            alphaAnimator,
            translateXAnimator,
            translateYAnimator,
            scaleXAnimator,
            scaleYAnimator,
            rotationAnimator
        );
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // Removing each heart when it finishes keeps repeated likes from piling up child views.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });

        animatorSet.start();
    }

    public void showCenterLikeAnimation() {
        ImageView centerHeart = new ImageView(getContext());
        centerHeart.setImageResource(R.drawable.sc1);

        LayoutParams params = new LayoutParams(150, 150);
        params.gravity = android.view.Gravity.CENTER;
        centerHeart.setLayoutParams(params);
        // Starting fully transparent keeps the heart from flashing at full size before the
        // animation's first frame.
        centerHeart.setAlpha(0f);

        addView(centerHeart);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(centerHeart, "scaleX", 0f, 1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(centerHeart, "scaleY", 0f, 1.2f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(centerHeart, "alpha", 0f, 1f, 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        // setDuration on the set overrides each child's duration, so all three run for 800 ms. The
        // scale overshoots to 1.2 before it settles at 1.
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(centerHeart);
            }
        });

        animatorSet.start();
    }
}

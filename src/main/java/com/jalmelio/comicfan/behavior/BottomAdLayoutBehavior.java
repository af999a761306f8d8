/*
 * Slides a bottom ad bar out of view as the content scrolls down and brings it back on scroll up,
 * as a CoordinatorLayout behavior for a LinearLayout. It claims vertical nested scrolls. On each
 * scroll step it compares the sign of the consumed vertical distance with the bar's visibility to
 * choose the hide or the show animation. The mIsAnimatingOut flag is written by the hide
 * animation's listeners and stops a running hide from being started again. API levels from
 * ICE_CREAM_SANDWICH up slide and fade; older ones fade only.
 */
package com.jalmelio.comicfan.behavior;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class BottomAdLayoutBehavior extends CoordinatorLayout.Behavior<LinearLayout> {
    private static final FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True from the start of a hide animation until it ends or is cancelled.
     */
    private boolean mIsAnimatingOut = false;

    /**
     * This two-argument constructor lets CoordinatorLayout create the behavior when a layout XML
     * attribute names it.
     */
    public BottomAdLayoutBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild,
                target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Example: dyConsumed 15 with the bar visible and idle starts animateOut, dyConsumed -15
        // while the bar is GONE starts animateIn, and 0 does nothing. During a hide the bar is
        // still VISIBLE, so an up-scroll is ignored until the hide has finished.
        if (dyConsumed > 0 && !this.mIsAnimatingOut && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the ad layout is currently visible -> hide it
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the ad layout is currently not visible -> show it
            animateIn(child);
        }
    }

    // Slides and fades the layout out, then hides it
    private void animateOut(final LinearLayout child) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Moves the bar 168 pixels down while fading it to transparent, drawing on a hardware
            // layer while it runs.
            ViewCompat.animate(child).translationY(168).alpha(0.0f).
                    setInterpolator(INTERPOLATOR).withLayer().setListener(new ViewPropertyAnimatorListener() {
                public void onAnimationStart(View view) {
                    BottomAdLayoutBehavior.this.mIsAnimatingOut = true;
                }

                public void onAnimationCancel(View view) {
                    BottomAdLayoutBehavior.this.mIsAnimatingOut = false;
                }

                public void onAnimationEnd(View view) {
                    BottomAdLayoutBehavior.this.mIsAnimatingOut = false;
                    // Setting GONE is what later lets the show branch in onNestedScroll fire.
                    view.setVisibility(View.GONE);
                }
            }).start();
        } else {
            // Pre-ICE_CREAM_SANDWICH path: a platform fade-out of 200 ms, with no slide.
            Animation anim = AnimationUtils.loadAnimation(child.getContext(), android.R.anim.fade_out);
            anim.setInterpolator(INTERPOLATOR);
            anim.setDuration(200L);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    BottomAdLayoutBehavior.this.mIsAnimatingOut = true;
                }

                public void onAnimationEnd(Animation animation) {
                    BottomAdLayoutBehavior.this.mIsAnimatingOut = false;
                    child.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            child.startAnimation(anim);
        }
    }

    // Shows the layout and animates it back into place
    private void animateIn(LinearLayout child) {
        // Made visible before animating so it draws during the animation and so further up-scrolls
        // no longer meet the show condition.
        child.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Resets translation, scale and alpha to their resting values, undoing animateOut;
            // setListener(null) drops the hide listener so its end callback cannot set the bar
            // GONE again.
            ViewCompat.animate(child).
                    translationY(0).
                    scaleX(1.0F).
                    scaleY(1.0F).
                    alpha(1.0f).
                    setInterpolator(INTERPOLATOR).
                    withLayer().
                    setListener(null).
                    start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(child.getContext(), android.R.anim.fade_in);
            anim.setDuration(200L);
            anim.setInterpolator(INTERPOLATOR);
            child.startAnimation(anim);
        }
    }
}

/*
 * Collects ObjectAnimators and plays them together as one AnimatorSet. The duration and listener
 * apply to the whole set, and animators must be added before start, which hands the list to the
 * set.
 */
package com.taldaria.pdfreader.pdfviewer.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;

public class AnimatorBuilder {
    private AnimatorSet set = new AnimatorSet();
    private ArrayList<Animator> animators = new ArrayList<Animator>();

    public void start() {
        // playTogether is called here rather than in addAnimator, so every animator added so far
        // starts at once.
        set.playTogether(animators);
        set.start();
    }

    public void setDuration(long durationInMillis) {
        set.setDuration(durationInMillis);
    }

    public void addListener(Animator.AnimatorListener animatorListener) {
        set.addListener(animatorListener);
    }

    public void addAnimator(ObjectAnimator objectAnimator) {
        animators.add(objectAnimator);
    }
}

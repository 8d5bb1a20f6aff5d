/*
 * Fade helpers that animate a view's alpha through AnimatorBuilder. The two-argument fadeOut sets
 * the view GONE when the fade ends, and the two-argument fadeIn makes it VISIBLE when the fade
 * starts. The overloads that take a listener change alpha only and leave visibility to the caller.
 * showView and hideView forward to the two-argument forms.
 */
package com.taldaria.pdfreader.pdfviewer.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimator {

  public static void fadeOut(final View view, long durationInMillis) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();
    // Starts from alpha 1 whatever the current alpha is, so a half-faded view jumps to fully
    // opaque first.
    ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(view, AnimationProperties.ALPHA, 1F, 0F);
    animatorBuilder.addAnimator(fadeOutAnim);

    animatorBuilder.setDuration(durationInMillis);
    animatorBuilder.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Animator also calls onAnimationEnd after a cancel, so a cancelled fade still leaves the
        // view GONE.
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animatorBuilder.start();
  }

  /**
   * Visibility is not changed here, so the view keeps its layout space at alpha 0 unless the
   * listener hides it.
   */
  public static void fadeOut(final View view, long durationInMillis, Animator.AnimatorListener animatorListener) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();
    ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(view, AnimationProperties.ALPHA, 1F, 0F);
    animatorBuilder.addAnimator(fadeOutAnim);

    animatorBuilder.setDuration(durationInMillis);
    animatorBuilder.addListener(animatorListener);
    animatorBuilder.start();
  }

  public static void fadeIn(final View view, long durationInMillis) {
    final AnimatorBuilder animatorFadeIn = new AnimatorBuilder();
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, AnimationProperties.ALPHA, 0F, 1F);
    animatorFadeIn.addAnimator(fadeIn);

    animatorFadeIn.setDuration(durationInMillis);
    animatorFadeIn.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Setting VISIBLE at the start lets a GONE or INVISIBLE view show as its alpha rises from
        // 0.
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    animatorFadeIn.start();
  }

  /**
   * Visibility is untouched here, so a GONE view stays hidden unless the listener makes it
   * visible.
   */
  public static void fadeIn(View view, long durationInMillis, Animator.AnimatorListener animatorListener) {
    final AnimatorBuilder animatorFadeIn = new AnimatorBuilder();
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, AnimationProperties.ALPHA, 0F, 1F);
    animatorFadeIn.addAnimator(fadeIn);

    animatorFadeIn.setDuration(durationInMillis);
    animatorFadeIn.addListener(animatorListener);
    animatorFadeIn.start();
  }

  // ExtractAllPagesView shows and hides its content by these names.
  public static void showView(View view, long durationInMillis) {
    fadeIn(view, durationInMillis);
  }

  public static void hideView(View view, long durationInMillis) {
    fadeOut(view, durationInMillis);
  }
}

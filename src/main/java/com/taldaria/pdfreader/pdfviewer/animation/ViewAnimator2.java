package com.taldaria.pdfreader.pdfviewer.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ViewAnimator2 {
  /**
   * Slide the view out along the Y axis and hide it when the animation ends.
   *
   * @param viewToSlideDown view
   * @param distanceInPx    value in px
   * @param duration        value in milis
   */
  public static void slideOutY(final View viewToSlideDown, int distanceInPx, int duration) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();

    final ObjectAnimator slideYAnim = ObjectAnimator.ofFloat(viewToSlideDown, AnimationProperties.TRANSLATION_Y, 0, distanceInPx);
    slideYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

    animatorBuilder.addAnimator(slideYAnim);
    animatorBuilder.setDuration(duration);
    animatorBuilder.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        viewToSlideDown.setVisibility(View.GONE);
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
   * Slide the view out along the Y axis.
   *
   * @param viewToSlideDown  view
   * @param distanceInPx     value in px
   * @param duration         value in milis
   * @param animatorListener animatorListener
   */
  public static void slideOut(final View viewToSlideDown, int distanceInPx, int duration, Animator.AnimatorListener animatorListener) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();
    final ObjectAnimator slideYAnim = ObjectAnimator.ofFloat(viewToSlideDown, AnimationProperties.TRANSLATION_Y, 0, distanceInPx);
    slideYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

    animatorBuilder.addAnimator(slideYAnim);
    animatorBuilder.setDuration(duration);
    animatorBuilder.addListener(animatorListener);
    animatorBuilder.start();
  }

  /**
   * Slide the view out to the left.
   *
   * @param viewToSlideLeft  view
   * @param distanceInPx     value in px
   * @param duration         value in milis
   * @param animatorListener animatorListener
   */
  public static void slideOutLeft(final View viewToSlideLeft, int distanceInPx, long duration, Animator.AnimatorListener animatorListener) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();
    final ObjectAnimator slideXAnim = ObjectAnimator.ofFloat(viewToSlideLeft, AnimationProperties.TRANSLATION_X, 0, -distanceInPx);

    animatorBuilder.addAnimator(slideXAnim);
    animatorBuilder.setDuration(duration);
    animatorBuilder.addListener(animatorListener);
    animatorBuilder.start();
  }

  /**
   * Slide the view in along the Y axis, making it visible when the animation starts.
   *
   * @param viewToSlideUp view
   * @param distanceInPx  value in px
   * @param duration      value in milis
   */
  public static void slideInY(final View viewToSlideUp, int distanceInPx, int duration) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();

    final ObjectAnimator slideYAnim = ObjectAnimator.ofFloat(viewToSlideUp, AnimationProperties.TRANSLATION_Y, distanceInPx, 0);
    slideYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

    animatorBuilder.addAnimator(slideYAnim);
    animatorBuilder.setDuration(duration);
    animatorBuilder.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        viewToSlideUp.setVisibility(View.VISIBLE);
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
    animatorBuilder.start();
  }

  /**
   * Slide the view in along the Y axis.
   *
   * @param viewToSlideUp    view
   * @param distanceInPx     value in px
   * @param duration         value in milis
   * @param animatorListener animatorListener
   */
  public static void slideIn(final View viewToSlideUp, int distanceInPx, int duration, Animator.AnimatorListener animatorListener) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();

    final ObjectAnimator slideYAnim = ObjectAnimator.ofFloat(viewToSlideUp, AnimationProperties.TRANSLATION_Y, distanceInPx, 0.f);
    slideYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

    animatorBuilder.addAnimator(slideYAnim);
    animatorBuilder.setDuration(duration);
    animatorBuilder.addListener(animatorListener);
    animatorBuilder.start();
  }

  /**
   * Slide the view out, to the right.
   *
   * @param viewToSlideRight view
   * @param distanceInPx     value in px
   * @param duration         value in milis
   * @param animatorListener animatorListener
   */
  public static void slideOutRight(final View viewToSlideRight, final int distanceInPx, final long duration,
                                   final Animator.AnimatorListener animatorListener) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();

    final ObjectAnimator slideXAnim = ObjectAnimator.ofFloat(viewToSlideRight, AnimationProperties.TRANSLATION_X, 0, distanceInPx);
    animatorBuilder.addAnimator(slideXAnim);
    animatorBuilder.setDuration(duration);
    animatorBuilder.addListener(animatorListener);
    animatorBuilder.start();
  }

  /**
   * Slide the view in along the X axis.
   *
   * @param viewToSlideLeft  view
   * @param distanceInPx     value in px
   * @param duration         value in milis
   * @param animatorListener animatorListener
   */
  public static void slideInFromRight(final View viewToSlideLeft, final int distanceInPx, final long duration,
                              final Animator.AnimatorListener animatorListener) {
    final AnimatorBuilder animatorBuilder = new AnimatorBuilder();
    final ObjectAnimator slideXAnim = ObjectAnimator.ofFloat(viewToSlideLeft, AnimationProperties.TRANSLATION_X, distanceInPx, 0);
    animatorBuilder.addAnimator(slideXAnim);
    animatorBuilder.setDuration(duration);
    animatorBuilder.addListener(animatorListener);
    animatorBuilder.start();
  }
}

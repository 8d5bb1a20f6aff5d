/*
 * Reveals a view by growing it from zero height at its top edge while fading it in, both over the
 * same duration. The view is made visible when the animation starts.
 */
package com.taldaria.pdfreader.pdfviewer.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AdLayoutUtils {
  public static void applyAdLayout(View viewToScaleDownAndFadeIn, int duration) {

    // With the pivot at the top edge, that edge stays fixed while scaleY rises from 0 to 1, so the
    // view unrolls downward.
    viewToScaleDownAndFadeIn.setPivotY(0);
    AnimatorBuilder animatorBuilder = new AnimatorBuilder();
    final ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(viewToScaleDownAndFadeIn, AnimationProperties.SCALE_Y, 0, 1);
    animatorBuilder.addAnimator(scaleYAnim);
    animatorBuilder.addAnimator(ObjectAnimator.ofFloat(viewToScaleDownAndFadeIn, AnimationProperties.ALPHA, 0, 1));

    // The duration is in milliseconds and applies to both animators through the shared set.
    animatorBuilder.setDuration((long) (duration));
    animatorBuilder.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        viewToScaleDownAndFadeIn.setVisibility(View.VISIBLE);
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
}

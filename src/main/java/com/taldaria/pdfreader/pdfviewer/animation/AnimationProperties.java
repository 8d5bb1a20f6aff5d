/*
 * Property names passed to ObjectAnimator, which finds the matching View setters, such as setAlpha
 * and setScaleY, by these strings.
 */
package com.taldaria.pdfreader.pdfviewer.animation;

public class AnimationProperties {
    public static String TRANSLATION_Y = "translationY";
    public static String TRANSLATION_X = "translationX";
    public static String ALPHA = "alpha";
    public static String SCALE_Y = "scaleY";
}

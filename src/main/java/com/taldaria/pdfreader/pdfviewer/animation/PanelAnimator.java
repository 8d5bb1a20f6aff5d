package com.taldaria.pdfreader.pdfviewer.animation;

/**
 * The panels' slides are ViewAnimator2's own: slideIn and slideOut are called through this name.
 */
public class PanelAnimator extends ViewAnimator2 {
}

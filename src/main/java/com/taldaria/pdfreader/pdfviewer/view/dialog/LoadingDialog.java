/*
 * Shows a busy indicator that cannot be cancelled; once shown, it runs two endless animations
 * until code calls dismiss. onCreate builds the transparent, centered window, then looks up the
 * two image views and starts the animations, so nothing animates before the first show(). The
 * spinner image turns continuously while the pulse image shrinks and grows.
 */
package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.taldaria.pdfreader.pdfviewer.R;

public class LoadingDialog extends Dialog {
    private ImageView pulseView;
    private ImageView spinnerView;

    public LoadingDialog(Context context) {
        super(context);
    }

    private void startAnimations() {
        // Turns a full circle about the view's own center, with the pivot at 0.5 and 0.5 of its
        // size.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        // Eases in and out on each turn, so the spinner slows near 0° and 360° rather than
        // spinning at a constant speed.
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // RESTART jumps back to 0°, which looks seamless because 360° equals 0°.
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        spinnerView.startAnimation(rotateAnimation);

        // Scales both axes from 100% down to 90% about the center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // REVERSE then plays from 90% back to 100%, so one shrink-and-grow cycle lasts 3000 ms.
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        pulseView.startAnimation(scaleAnimation);
    }

    private void initViews() {
        pulseView = findViewById(R.id.loading_pulse);
        spinnerView = findViewById(R.id.loading_spinner);
        startAnimations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setAttributes(params);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // A back press does not close the dialog, so the caller must dismiss it when its work
        // ends.
        setCancelable(false);
        initViews();
    }
}

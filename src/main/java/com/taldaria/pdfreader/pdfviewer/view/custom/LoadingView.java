package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator;

/**
 * Full-screen overlay that starts GONE and blocks touches and the back key while shown. It fades
 * in and out over 300 ms.
 */
public class LoadingView extends RelativeLayout {


    private View contentView;
    // Set while hide() fades the view out; a show() in that time clears it and keeps the view up.
    private boolean hiding;

    /**
     * The first context passed to getInstance() creates this; later calls return the same view
     * until a hide() has detached it.
     */
    private static LoadingView _instance=null;

    public static LoadingView getInstance(Context context) {
        if(_instance==null)
            _instance=new LoadingView(context);
        return _instance;
    }

    public LoadingView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.loading_animation, this);
        // Starting GONE keeps isShowing() false until show() begins its fade-in.
        setVisibility(View.GONE);
        // Consume all touches so the views underneath stay blocked while loading
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


    }

    public interface OnHideListener {
        public void onHidden();
    }

    /**
     * The context is cast to Activity, so any other context fails here. An already visible overlay
     * returns early and is not added twice.
     * One still fading out after hide() is shown again in place.
     */
    public void show(Context context) {
        if (isShowing() && !hiding) {
            return;
        }
        hiding = false;
        // The view takes focus so that the key listener below receives the back key.
        setFocusableInTouchMode(true);
        // Shown again during a fade-out, the view is still attached.
        if (getParent() == null)
        ((Activity) context).addContentView(getInstance(context), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Swallow the back key while the loading view is shown
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of back is consumed. The press and every other key return false
                // and pass through.
                boolean isBackKeyUp = event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                return isBackKeyUp;
            }
        });
        ViewAnimator.fadeIn(this, 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes at animation start, so isShowing() is already true during the
                // fade-in and a repeated show() returns early.
                setVisibility(View.VISIBLE);
                // Only now, attached and visible, can the view take the focus.
                requestFocus();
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
    }

    /**
     * Does nothing unless visible. After the fade-out the view goes GONE, is detached, and then
     * the listener is called if it is not null.
     * After a show() during the fade-out the view stays shown and attached; the listener is called.
     */
    public void hide( final OnHideListener listener) {
        if (getVisibility() == VISIBLE) {
            hiding = true;
            setFocusableInTouchMode(false);
            clearFocus();
            setOnKeyListener(null);
            ViewAnimator.fadeOut(this, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (hiding) setVisibility(View.GONE);
                    // Detached and let go of, so no finished Activity is kept; the next
                    // getInstance() makes a new view for its own context.
                    if (hiding && getParent() != null) {
                        ((ViewGroup) getParent()).removeView(LoadingView.this);
                        _instance = null;
                    }

                    if (listener != null) {
                        listener.onHidden();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public boolean isShowing(){
        return getVisibility() == View.VISIBLE;
    }

}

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

    /**
     * The first context passed to getInstance() creates this; later calls return the same view
     * whatever context they pass.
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
     */
    public void show(Context context) {
        if (isShowing()) {
            return;
        }
        // The view takes focus so that the key listener below receives the back key.
        setFocusableInTouchMode(true);
        requestFocus();
        ((Activity) context).addContentView(getInstance(context), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Swallow the back key while the loading view is shown
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of back is consumed. The press and every other key return false
                // and pass through.
                boolean isKeyBackDown = event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                return isKeyBackDown;
            }
        });
        ViewAnimator.fadeIn(this, 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes at animation start, so isShowing() is already true during the
                // fade-in and a repeated show() returns early.
                setVisibility(View.VISIBLE);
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
     */
    public void hide( final OnHideListener listener) {
        if (getVisibility() == VISIBLE) {
            setFocusableInTouchMode(false);
            clearFocus();
            setOnKeyListener(null);
            ViewAnimator.fadeOut(this, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                    // Detaching is needed because the next show() adds the view again, and Android
                    // throws if a view that still has a parent is added.
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(LoadingView.this);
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

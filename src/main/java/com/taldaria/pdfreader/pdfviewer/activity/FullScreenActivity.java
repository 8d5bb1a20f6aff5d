/*
 * Base activity for full-screen screens. onCreate inflates the subclass layout from getLayoutId,
 * applies a fixed set of system UI visibility flags on API 19 and later, and lets the window draw
 * beyond the screen limits. It then calls initData followed by initViews. On those API levels, a
 * visibility listener and onWindowFocusChanged both reapply the same flags, so bars the system
 * brings back are hidden again. Subclasses also receive clicks, since this class implements
 * View.OnClickListener.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public abstract class FullScreenActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate. onWindowFocusChanged reads it, and focus changes only arrive after onCreate
     * has run.
     */
    protected int sdkVersion;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        this.setContentView(getLayoutId());

        sdkVersion = Build.VERSION.SDK_INT;
        getApplicationContext().getPackageName();
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(0x1706);// for immersive sticky
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The system clears SYSTEM_UI_FLAG_FULLSCREEN when the user reveals the bars,
                    // and reapplying the same flags hides them again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(0x1706);
                    }
                }
            });
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Runs after setContentView, so both hooks can look up views. Data is set up before views
        // are bound, so initViews can use it.
        initData();
        initViews();
    }

    private void setupWindow() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus the flags are set again, because a loss of focus can
        // leave the bars showing.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(0x1706);// for immersive sticky
        }
    }
}

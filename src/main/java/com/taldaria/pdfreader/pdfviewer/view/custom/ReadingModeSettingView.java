/*
 * A reading-mode menu that slides in and out by the floating_button_margin dimension. The
 * page-by-page and continuous options report the chosen scroll mode through ScrollStatusListener
 * and then hide the panel. The default option does nothing, while fit-width and night mode only
 * show a toast. setChangeListener must be called before either scroll option is tapped, because
 * onClick calls the listener directly.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.PanelAnimator;

public class ReadingModeSettingView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout pageByPageOption, continuousOption, defaultOption, fitWidthOption, nightModeOption;

    private Context context;

    /**
     * Stays null until setChangeListener is called.
     */
    private ScrollStatusListener scrollListener;

    public interface ScrollStatusListener {
        /**
         * Receives true for continuous scrolling and false for page by page.
         */
        void onChangeStatusScroll(boolean isContinuousScrolling);
    }

    public ReadingModeSettingView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ReadingModeSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the menu layout into this view and routes all five option rows to onClick.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_reading_mode_menu, this);

        LinearLayout headerContainer = view.findViewById(R.id.reading_mode_container);
        pageByPageOption = view.findViewById(R.id.page_by_page_option);
        continuousOption = view.findViewById(R.id.continuous_option);
        defaultOption = view.findViewById(R.id.default_option);
        fitWidthOption = view.findViewById(R.id.fit_width_option);
        nightModeOption = view.findViewById(R.id.night_mode_option);

        ImageView iconDefaultOption = view.findViewById(R.id.icon_default_option);
        ImageView iconFitWidthOption = view.findViewById(R.id.icon_fit_width_option);
        ImageView imvCheckNightMode = view.findViewById(R.id.imv_check_night_mode);

        pageByPageOption.setOnClickListener(this);
        continuousOption.setOnClickListener(this);
        defaultOption.setOnClickListener(this);
        fitWidthOption.setOnClickListener(this);
        nightModeOption.setOnClickListener(this);
    }

    /**
     * The dimension is truncated to whole pixels. The view becomes GONE only when the 300 ms slide
     * ends.
     */
    public void hide() {
        PanelAnimator.slideOut(ReadingModeSettingView.this, (int) context.getResources().getDimension(R.dimen.floating_button_margin), 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                ReadingModeSettingView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
    }

    /**
     * Still true while the slide-out runs, because visibility changes only at the end of the
     * animation.
     */
    public boolean isPanelVisible() {
        return (getVisibility() == VISIBLE);
    }

    /**
     * Starts only from GONE, and the view becomes visible when the slide begins so the animation
     * can be seen.
     */
    public void show() {
        if (getVisibility() == GONE) {
            PanelAnimator.slideIn(ReadingModeSettingView.this, (int) context.getResources().getDimension(R.dimen.floating_button_margin), 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    ReadingModeSettingView.this.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) { }

                @Override
                public void onAnimationCancel(Animator animator) { }

                @Override
                public void onAnimationRepeat(Animator animator) { }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Each scroll option reports its mode first and then closes the menu.
        if (view == pageByPageOption) {
            scrollListener.onChangeStatusScroll(false);
            hide();
        } else if (view == continuousOption) {
            scrollListener.onChangeStatusScroll(true);
            hide();
        } else if (view == defaultOption) {
            // do nothing
        } else if (view == fitWidthOption) {
            Toast.makeText(context, "Sorry, the feature is being updated!", Toast.LENGTH_SHORT).show();
        } else if (view == nightModeOption) {
            Toast.makeText(context, "Sorry, the feature is being updated!", Toast.LENGTH_SHORT).show();
        }
    }

    public void setChangeListener(ScrollStatusListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}

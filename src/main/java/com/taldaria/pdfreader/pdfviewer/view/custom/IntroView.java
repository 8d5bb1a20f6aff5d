/*
 * Inflates the intro layout into itself and exposes show, isShowing and a start-button tap that
 * hides the view and announces the close over EventBus.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * Welcome screen shown on the first open only. Closing it posts ON_CLOSE_INTRO_VIEW, which asks
 * for the storage permission.
 */
public class IntroView extends RelativeLayout implements View.OnClickListener {
    private View startButton;

    public IntroView(Context context) {
        super(context);
        initViews();
    }

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.intro_view, this);
        startButton = findViewById(R.id.intro_start);
        startButton.setOnClickListener(this);
    }

    public void show() {
        // Alpha is reset to fully opaque so that a view faded by an earlier alpha change still
        // appears when shown.
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // A tap while the view is hidden does nothing, so each show posts the close event at most
        // once.
        if (v == startButton && isShowing()) {
            // The view is hidden before the event is posted, so subscribers already see it as
            // GONE.
            setVisibility(GONE);
            EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_CLOSE_INTRO_VIEW));
        }
    }
}

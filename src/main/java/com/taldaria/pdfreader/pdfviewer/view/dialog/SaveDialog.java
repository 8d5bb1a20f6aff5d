package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Two-choice save prompt. Each button reports its choice and then dismisses. An outside touch or
 * back closes it with no callback, so neither method runs.
 */
public class SaveDialog extends Dialog implements View.OnClickListener {
    private TextView dontSaveButton;
    private TextView saveButton;
    private OnSaveListener listener;

    public interface OnSaveListener {
        void onClickDonSave();

        void onClickSave();
    }

    public SaveDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(1);
        setContentView(2131427396);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = 17;
        params.flags = (params.flags & -5);
        window.setAttributes(params);
        getWindow().setLayout(-1, -2);
        initViews();
    }

    private void initViews() {
        this.dontSaveButton = (TextView) findViewById(2131231312);
        this.saveButton = (TextView) findViewById(2131231313);
        this.dontSaveButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == this.dontSaveButton) {
            this.listener.onClickDonSave();
            dismiss();
        } else if (view == this.saveButton) {
            this.listener.onClickSave();
            dismiss();
        }
    }
}

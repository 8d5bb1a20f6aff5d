/*
 * Asks whether to save, with "don't save" and "save" buttons. Each button first calls its own
 * listener method and then dismisses, so the listener sees the choice while the dialog is still
 * showing. Cancelling by outside touch or back press calls neither method, which gives the caller
 * a third outcome: no choice made. The views are wired in the constructor.
 */
package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldaria.pdfreader.pdfviewer.R;

public class SaveDialog extends Dialog implements View.OnClickListener {
    private TextView dontSaveButton;
    private TextView saveButton;
    private OnSaveListener listener;

    /**
     * Each button tap calls exactly one of these methods, and cancelling calls neither.
     */
    public interface OnSaveListener {
        void onClickDontSave();

        void onClickSave();
    }

    public SaveDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setAttributes(params);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        this.dontSaveButton = findViewById(R.id.tv_save_dont);
        this.saveButton = findViewById(R.id.tv_save_ok);
        this.dontSaveButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == this.dontSaveButton) {
            // setListener must be called before either button is tapped, because the listener is
            // called directly.
            this.listener.onClickDontSave();
            dismiss();
        } else if (view == this.saveButton) {
            this.listener.onClickSave();
            dismiss();
        }
    }
}

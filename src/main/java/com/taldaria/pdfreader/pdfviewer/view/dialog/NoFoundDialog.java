/*
 * Shows a message with a single close button in a centered, full-width dialog with no title bar,
 * which also closes on an outside touch. The views are looked up in the constructor, so setMessage
 * can be called right after construction and before show(). No listener is involved, and closing
 * only dismisses the dialog.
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

public class NoFoundDialog extends Dialog implements View.OnClickListener {
    private TextView messageView;
    private TextView closeButton;

    public NoFoundDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_found);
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
        this.messageView = findViewById(R.id.tv_no_found_message);
        this.closeButton = findViewById(R.id.tv_no_found_close);
        this.closeButton.setOnClickListener(this);
    }

    /**
     * Replaces the body text. Calling it while the dialog is visible updates the text in place.
     */
    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        // The identity check ties dismissal to the close view, the only view this listener is
        // registered on.
        if (view == this.closeButton) {
            dismiss();
        }
    }
}

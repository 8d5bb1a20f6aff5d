package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Message dialog that closes from its button, an outside touch or back.
 */
public class NoFoundDialog extends Dialog implements View.OnClickListener {
    private TextView messageView;
    private TextView closeButton;

    public NoFoundDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(1);
        setContentView(2131427391);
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
        this.messageView = (TextView) findViewById(2131231303);
        this.closeButton = (TextView) findViewById(2131231304);
        this.closeButton.setOnClickListener(this);
    }

    /**
     * Usable right after construction, because the content view is set in the constructor rather
     * than in onCreate.
     */
    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        if (view == this.closeButton) {
            dismiss();
        }
    }
}

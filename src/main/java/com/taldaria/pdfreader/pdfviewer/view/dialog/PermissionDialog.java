package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Only the grant button calls the listener. Cancel, an outside touch and back all close the dialog
 * without a callback.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView grantButton;
    private OnPermissionListener listener;

    public PermissionDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(1);
        setContentView(2131427392);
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
        this.cancelButton = (TextView) findViewById(2131231306);
        this.grantButton = (TextView) findViewById(2131231305);
        this.cancelButton.setOnClickListener(this);
        this.grantButton.setOnClickListener(this);
    }

    public void setListener(OnPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == this.cancelButton) {
            dismiss();
        } else if (view == this.grantButton) {
            // The listener runs before dismiss, so the dialog is still showing during the
            // callback.
            this.listener.onGranted();
            dismiss();
        }
    }

    public interface OnPermissionListener {
        void onGranted();
    }
}

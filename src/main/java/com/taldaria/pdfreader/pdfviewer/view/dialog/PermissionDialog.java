/*
 * Explains a permission request and lets the user allow or cancel. The constructor builds the
 * window and wires both text buttons, so the dialog is ready once constructed. Cancel only
 * dismisses, while allow calls onGranted on the registered listener and then dismisses. An outside
 * touch or back press closes the dialog without notifying the listener.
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

public class PermissionDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView grantButton;
    private OnPermissionListener listener;

    public PermissionDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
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
        this.cancelButton = findViewById(R.id.txt_permission_cancel);
        this.grantButton = findViewById(R.id.txt_permission_allow);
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
            // setListener must be called before allow can be tapped, because the listener is
            // called directly and before dismiss.
            this.listener.onGranted();
            dismiss();
        }
    }

    /**
     * Provides a callback for the allow choice only; cancelling has no callback.
     */
    public interface OnPermissionListener {
        void onGranted();
    }
}

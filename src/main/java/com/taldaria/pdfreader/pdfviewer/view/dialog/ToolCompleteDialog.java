/*
 * Reports a tool's outcome with an icon, a title, a message and up to two buttons. On success, the
 * title and icon show success, the message and the secondary button label come from setResult, and
 * the primary button appears for only one type value. On failure, the icon and title switch, the
 * primary button is hidden and the secondary button reads as close. Either button calls its
 * listener method and then dismisses. The views are found in the constructor, so setResult and
 * updateViews can run before show().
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;

/**
 * Result dialog shown after a tool finishes. setResult only stores values and updateViews applies
 * them, so updateViews must be called after setResult for the text to appear.
 */
public class ToolCompleteDialog extends Dialog implements View.OnClickListener {
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private String messageText;
    /**
     * Also read by shouldOpenFile, so the caller can query the outcome without touching the views.
     */
    private boolean success;
    private TextView primaryButton;
    private TextView secondaryButton;
    private CompletionListener listener;
    private Context context;
    /**
     * Labels the secondary button on success only; failure uses a fixed close string instead.
     */
    private String actionText;
    /**
     * Read only in updateViews, and only when success is true.
     */
    private int type;

    public ToolCompleteDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tool_complete);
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
        iconView = findViewById(R.id.complete_icon);
        titleView = findViewById(R.id.complete_title);
        messageView = findViewById(R.id.complete_message);
        primaryButton = findViewById(R.id.complete_primary);
        secondaryButton = findViewById(R.id.complete_secondary);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Calling it again overwrites all four values; the views show only the values current when
     * updateViews runs.
     */
    public void setResult(String message, boolean success, String action, int type) {
        messageText = message;
        this.success = success;
        actionText = action;
        this.type = type;
    }

    /**
     * Returns the success flag from the last setResult call, or false if setResult was never
     * called, since that is the default for a boolean field.
     */
    public boolean shouldOpenFile() {
        return success;
    }

    /**
     * For example, setResult("Saved", true, "Open", 2) followed by updateViews gives the success
     * title and icon, the message "Saved", the secondary label "Open" and a visible primary
     * button. With type 1 the primary button is gone. With success false, the action is ignored
     * and the secondary label becomes the close string.
     */
    public void updateViews() {
        if (this.success) {
            this.titleView.setText(this.context.getResources().getString(R.string.complete_title_success));

            int i = this.type;
            // the primary button is only offered for type 2
            if (i == 2) {
                this.primaryButton.setVisibility(View.VISIBLE);
            } else {
                this.primaryButton.setVisibility(View.GONE);
            }
            Glide.with(this.context).load(R.drawable.ic_result_success).into(this.iconView);
            this.messageView.setText(this.messageText);
            this.secondaryButton.setText(this.actionText);
            // The early return keeps the failure branch below from overwriting the success texts.
            return;
        }
        this.titleView.setText(this.context.getResources().getString(R.string.complete_title_failure));

        // Hidden explicitly so that a dialog reused after an earlier success does not keep a
        // visible primary button.
        this.primaryButton.setVisibility(View.GONE);
        Glide.with(this.context).load(R.drawable.ic_result_failed).into(this.iconView);
        this.messageView.setText(this.messageText);
        this.secondaryButton.setText(this.context.getString(R.string.complete_close));
    }

    @Override
    public void onClick(View view) {
        // The primary button calls onConfirm and the secondary button calls onClose. Both dismiss
        // after the callback, so setListener must be called before either button is tapped.
        if (view == this.primaryButton) {
            this.listener.onConfirm();
            dismiss();
        } else if (view == this.secondaryButton) {
            this.listener.onClose();
            dismiss();
        }
    }

    public interface CompletionListener {
        void onClose();

        void onConfirm();
    }
}

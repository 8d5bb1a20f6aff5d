package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Result dialog shown after a tool finishes. setResult only stores values and updateViews applies
 * them, so updateViews must be called after setResult for the text to appear.
 */
public class ToolCompleteDialog extends Dialog implements View.OnClickListener {
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private String messageText;
    private boolean success;
    private TextView primaryButton;
    private TextView secondaryButton;
    private CompletionListener listener;
    private Context context;
    private String actionText;
    private int type;

    public ToolCompleteDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        requestWindowFeature(1);
        setContentView(2131427397);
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
        iconView = findViewById(2131230972);
        titleView = (TextView) findViewById(2131231317);
        messageView = (TextView) findViewById(2131231315);
        primaryButton = (TextView) findViewById(2131231314);
        secondaryButton = (TextView) findViewById(2131231316);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void setResult(String message, boolean success, String action, int type) {
        messageText = message;
        this.success = success;
        actionText = action;
        this.type = type;
    }

    public boolean shouldOpenFile() {
        return success;
    }

    public void updateViews() {
        // The success path puts the caller's action text on the secondary button.
        if (this.success) {
            this.titleView.setText(this.context.getResources().getString(2131624022));

            int i = this.type;
            // the primary button is only offered for type 2
            if (i == 2) {
                this.primaryButton.setVisibility(View.VISIBLE);
            } else {
                this.primaryButton.setVisibility(View.GONE);
            }
            Glide.with(this.context).load(Integer.valueOf(2131165467)).into(this.iconView);
            this.messageView.setText(this.messageText);
            this.secondaryButton.setText(this.actionText);
            return;
        }
        // Failure ignores type and action text. The primary button is hidden and the secondary
        // button gets a fixed string.
        this.titleView.setText(this.context.getResources().getString(2131624131));

        this.primaryButton.setVisibility(View.GONE);
        Glide.with(this.context).load(Integer.valueOf(2131165466)).into(this.iconView);
        this.messageView.setText(this.messageText);
        this.secondaryButton.setText(this.context.getString(2131624129));
    }

    @Override
    public void onClick(View view) {
        // Each button calls the listener first and dismisses afterwards, so a listener is needed
        // once the dialog is shown.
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

package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Single-field name prompt. Confirm hands a non-empty name to the listener, and clear only empties
 * the field.
 */
public class AddNameFileEditDialog extends Dialog implements View.OnClickListener {
    private EditText nameInput;
    private ImageView clearButton;
    private TextView confirmButton;
    private OnNameConfirmListener listener;

    public interface OnNameConfirmListener {
        void onNameConfirmed(String name);
    }

    public AddNameFileEditDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        // FEATURE_NO_TITLE has to be requested before setContentView, or the window rejects the
        // feature request.
        requestWindowFeature(1);
        setContentView(2131427386);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = 17;
        // Clears bit 0x4 (FLAG_BLUR_BEHIND) and keeps every other window flag.
        params.flags &= 0xFFFFFFFB;
        window.setAttributes(params);
        window.setLayout(-1, -2);
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens together with the focused field.
        window.setSoftInputMode(5);
        initViews();
    }

    private void initViews() {
        nameInput = findViewById(2131230864);
        clearButton = findViewById(2131230957);
        confirmButton = findViewById(2131231297);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        nameInput.requestFocus();
    }

    public void setListener(OnNameConfirmListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        nameInput.setText(name);
        // Puts the cursor after the last character, for example at 8 for "document".
        nameInput.setSelection(nameInput.getText().length());
    }

    @Override
    public void onClick(View view) {
        if (view == clearButton) {
            nameInput.setText("");
        } else if (view == confirmButton) {
            String text = nameInput.getText().toString();
            // Empty input still dismisses, just without calling the listener. Whitespace-only text
            // counts as non-empty.
            if (text != null && !text.equals("")) {
                listener.onNameConfirmed(nameInput.getText().toString());
            }
            dismiss();
        }
    }
}

/*
 * Collects a file name in a centered, full-width dialog with no title bar, forces the keyboard
 * open and hands a non-empty entry to a registered callback. The constructor builds the layout and
 * looks up the views right away, so setName and setListener work before show(). The clear button
 * empties the field. The confirm button reports the text only when it is non-empty and closes the
 * dialog in either case.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaria.pdfreader.pdfviewer.R;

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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_name_file);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Clears only the blur-behind bit and leaves every other window flag as it was.
        params.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Keeps the soft keyboard shown whenever the window has focus, so typing can start at
        // once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initViews();
    }

    private void initViews() {
        nameInput = findViewById(R.id.edit_file_name);
        clearButton = findViewById(R.id.file_name_clear);
        confirmButton = findViewById(R.id.file_name_confirm);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        nameInput.requestFocus();
    }

    public void setListener(OnNameConfirmListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        nameInput.setText(name);
        // Moves the cursor to the end of the text; for example, "report" leaves it at index 6.
        nameInput.setSelection(nameInput.getText().length());
    }

    @Override
    public void onClick(View view) {
        if (view == clearButton) {
            nameInput.setText("");
        } else if (view == confirmButton) {
            String text = nameInput.getText().toString();
            // Empty input skips the callback but still dismisses. Whitespace such as " " counts as
            // non-empty and is passed on. setListener must have been called before the user
            // confirms with text, because the listener is called directly.
            if (text != null && !text.equals("")) {
                listener.onNameConfirmed(nameInput.getText().toString());
            }
            dismiss();
        }
    }
}

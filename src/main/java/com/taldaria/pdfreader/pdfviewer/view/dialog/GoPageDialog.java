/*
 * Asks for a page number and sends it as an int to a listener, either from the OK button or from
 * the Enter key in the input field. Both paths apply the same checks. Empty text shows an "enter a
 * number" toast, text that Integer.parseInt rejects shows an "invalid number" toast, and anything
 * else is passed on. A text watcher shows the clear icon only while the field holds text. Neither
 * OK nor Enter dismisses the dialog here; cancel, back or an outside touch close it.
 */
package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaria.pdfreader.pdfviewer.R;

public class GoPageDialog extends Dialog implements View.OnClickListener {
    private EditText pageInput;
    private ImageView clearButton;
    private TextView cancelButton;
    private TextView okButton;
    private OnGoPageListener listener;
    /**
     * Used to build the toast messages and look up their strings.
     */
    private Context context;

    public interface OnGoPageListener {
        void onClickOk(int page);
    }

    public GoPageDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_go_page);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setAttributes(params);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Forces the keyboard open so the number can be typed immediately.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initViews();
    }

    private void initViews() {
        pageInput = findViewById(R.id.edt_go_page);
        clearButton = findViewById(R.id.iv_clear_go_page);
        cancelButton = findViewById(R.id.tv_go_page_cancel);
        okButton = findViewById(R.id.tv_go_page_ok);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        pageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps one Enter press from firing twice, because
                // the key also delivers ACTION_UP.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    GoPageDialog goPageDialogOnCreate = GoPageDialog.this;
                    if (!goPageDialogOnCreate.pageInput.getText().toString().equals("")) {
                        try {
                            // parseInt throws for text like "12a" or for a value beyond int range
                            // such as "3000000000", and the catch turns that into a toast. Input
                            // "7" reaches the listener as 7. No range check against a page count
                            // happens here.
                            int page = Integer.parseInt(GoPageDialog.this.pageInput.getText().toString());
                            GoPageDialog.this.listener.onClickOk(page);
                        } catch (java.lang.Exception e) {
                            Toast.makeText(GoPageDialog.this.context, GoPageDialog.this.context.getString(R.string.txt_invalid_page_number), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(GoPageDialog.this.context, GoPageDialog.this.context.getString(R.string.txt_enter_page_number), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still gets its
                // default Enter handling.
                return false;
            }
        });

        pageInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic clear. Emptying the field
                // through the clear button therefore also hides that button.
                if (s.length() != 0) {
                    GoPageDialog.this.clearButton.setVisibility(View.VISIBLE);
                } else {
                    GoPageDialog.this.clearButton.setVisibility(View.GONE);
                }
            }
        });

        pageInput.requestFocus();
    }

    public void setListener(OnGoPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == clearButton) {
            pageInput.setText("");
        } else if (view == cancelButton) {
            dismiss();
        } else if (view == okButton) {
            // Applies the same checks as the Enter path. A parsed page is sent, and the dialog
            // stays open.
            if (!pageInput.getText().toString().equals("")) {
                try {
                    // A signed value such as "-2" parses and is sent as -2. Only text that does
                    // not parse reaches the catch.
                    int page = Integer.parseInt(pageInput.getText().toString());
                    listener.onClickOk(page);
                } catch (java.lang.Exception e) {
                    Toast.makeText(this.context, this.context.getString(R.string.txt_invalid_page_number), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.context, this.context.getString(R.string.txt_enter_page_number), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

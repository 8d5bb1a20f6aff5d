package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Page-number prompt. OK never dismisses, so closing after a valid page is up to the listener or
 * the cancel button.
 */
public class GoPageDialog extends Dialog implements View.OnClickListener {
    private EditText pageInput;
    private ImageView clearButton;
    private TextView cancelButton;
    private TextView okButton;
    private OnGoPageListener listener;
    private Context context;

    public interface OnGoPageListener {
        void onClickOk(int page);
    }

    public GoPageDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        requestWindowFeature(1);
        setContentView(2131427389);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = 17;
        params.flags = (params.flags & -5);
        window.setAttributes(params);
        getWindow().setLayout(-1, -2);
        // Keyboard is always shown when the dialog opens, since input is typed into the focused
        // field.
        getWindow().setSoftInputMode(5);
        initViews();
    }

    private void initViews() {
        pageInput = findViewById(2131230865);
        clearButton = findViewById(2131230960);
        cancelButton = (TextView) findViewById(2131231300);
        okButton = (TextView) findViewById(2131231301);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Enter on key-down runs the same parse-and-report path as the OK button.
        pageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    GoPageDialog goPageDialogOnCreate = GoPageDialog.this;
                    if (!goPageDialogOnCreate.pageInput.getText().toString().equals("")) {
                        try {
                            // Any int is passed on, including 0 and negatives. "12" gives 12,
                            // while "abc" or "2147483648" fail and show the error toast.
                            int page = Integer.parseInt(GoPageDialog.this.pageInput.getText().toString());
                            GoPageDialog.this.listener.onClickOk(page);
                        } catch (java.lang.Exception e) {
                            Toast.makeText(GoPageDialog.this.context, GoPageDialog.this.context.getString(2131624205), 0).show();
                        }
                    } else {
                        Toast.makeText(GoPageDialog.this.context, GoPageDialog.this.context.getString(2131624149), 0).show();
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // key.
                return false;
            }
        });

        pageInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The clear button shows only while the field has text. Before the first edit, its
            // visibility comes from the layout.
            public void afterTextChanged(Editable s) {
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
            if (!pageInput.getText().toString().equals("")) {
                try {
                    int page = Integer.parseInt(pageInput.getText().toString());
                    listener.onClickOk(page);
                } catch (java.lang.Exception e) {
                    Toast.makeText(this.context, this.context.getString(2131624205), 0).show();
                }
            } else {
                Toast.makeText(this.context, this.context.getString(2131624149), 0).show();
            }
        }
    }
}

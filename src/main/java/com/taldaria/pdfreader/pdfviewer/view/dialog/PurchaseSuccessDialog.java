/*
 * Builds a centered, full-width, title-less dialog whose message names the purchased plan; the OK
 * button dismisses it.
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

/**
 * Thanks the user once a plan's purchase is acknowledged and names the plan bought.
 */
public class PurchaseSuccessDialog extends Dialog implements View.OnClickListener {
    private View okButton;

    public PurchaseSuccessDialog(Context context, String sku) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_purchase_success);
        // A transparent window background lets the layout's own background and shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Full screen width, and only as tall as the content needs.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Only the sku "pro_yearly" gives the yearly label; any other value, including null, gives
        // the monthly label. The equals call is made on the constant, so a null sku does not
        // throw.
        String plan = context.getString("pro_yearly".equals(sku) ? R.string.vip_yearly : R.string.vip_monthly);
        TextView message = findViewById(R.id.txt_purchase_success);
        // The plan label is inserted into the purchase_success_message format string.
        message.setText(context.getString(R.string.purchase_success_message, plan));
        okButton = findViewById(R.id.btn_purchase_success_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            dismiss();
        }
    }
}

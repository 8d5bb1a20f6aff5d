/*
 * Shows a promotional dialog that cannot be cancelled; it displays a banner and closes only
 * through its close button. onCreate sets up the window and then wires the views, so the button
 * and image exist only after the first show(). A click on the button goes through a
 * PromoClickListener back into onCloseClick, which dismisses.
 */
package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;

public class PromoDialog extends Dialog {
    private Context context;

    public PromoDialog(Context context, String price) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        ImageView imageView = findViewById(R.id.img_promo);
        Button button = findViewById(R.id.btn_promo_close);
        // Loads the banner through Glide, which ties the request to the stored context.
        Glide.with(this.context).load(R.drawable.img_promo_banner).into(imageView);

        button.setOnClickListener(new PromoClickListener(this));
    }

    /**
     * Public so that PromoClickListener can reach it. It dismisses no matter which view was
     * clicked.
     */
    public void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setAttributes(params);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Stops both a back press and an outside touch from closing the dialog, leaving the close
        // button as the only way out.
        setCancelable(false);
        initViews();
    }
}

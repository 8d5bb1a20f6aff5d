package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Views exist only after onCreate, and the single button is the user's only way to close this
 * dialog.
 */
public class PromoDialog extends Dialog {
    private Context context;

    public PromoDialog(Context context, String price) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        ImageView imageView = findViewById(2131230963);
        Button button = (Button) findViewById(2131230816);
        Glide.with(this.context).load(Integer.valueOf(2131165452)).into(imageView);

        button.setOnClickListener(new PromoClickListener(this));
    }

    public void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131427393);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = 17;
        params.flags = (params.flags & -5);
        window.setAttributes(params);
        getWindow().setLayout(-1, -2);

        // Back press is ignored, so the button listener set in initViews is the only close path.
        setCancelable(false);
        initViews();
    }
}

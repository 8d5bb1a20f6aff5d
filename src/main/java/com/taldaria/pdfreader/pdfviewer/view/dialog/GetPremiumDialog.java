/*
 * Shows a promotional dialog with a banner image, a close icon and an upgrade button that notifies
 * a listener. The layout is inflated and the views are looked up in onCreate, so the view fields
 * stay null until the dialog is first shown. Both buttons close the dialog. Only the upgrade
 * button calls the listener, and it does so before dismissing.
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

public class GetPremiumDialog extends Dialog implements View.OnClickListener {
    private ImageView imageView;
    private ImageView closeButton;
    private Button premiumButton;
    private OnPremiumClickListener listener;
    /**
     * Kept so that Glide can be started with the context the dialog was built from.
     */
    private Context context;

    public GetPremiumDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        imageView = findViewById(R.id.img_get_premium);
        closeButton = findViewById(R.id.img_get_premium_close);
        premiumButton = findViewById(R.id.btn_get_premium);

        // Loads the banner through Glide, which ties the request to the lifecycle of the stored
        // context.
        Glide.with(this.context).load(R.drawable.img_get_premium_banner).into(imageView);

        premiumButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void setListener(OnPremiumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == premiumButton) {
            // The listener runs before dismiss, so it must be registered before the upgrade button
            // can be pressed.
            listener.OnClickGetPremium();
            dismiss();
        } else if (view == closeButton) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_premium);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWindow().setAttributes(params);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Lets a back press close the dialog. No listener is told about that.
        setCancelable(true);
        initViews();
    }

    public interface OnPremiumClickListener {
        void OnClickGetPremium();
    }
}

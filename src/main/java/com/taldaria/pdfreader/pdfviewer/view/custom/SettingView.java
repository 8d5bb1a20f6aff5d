/*
 * Settings panel that inflates its layout into itself and routes every entry's taps through one
 * onClick, matched by view identity. Two entries close the panel. The share, rate, feedback and
 * document entries each disable themselves for a second, then start an external activity, a dialog
 * or a toast. show() and hide() slide the panel by the full screen height. Visibility changes at
 * the start of the slide-in and at the end of the slide-out, so isShowing() reads true throughout
 * both animations. The rated flag in FavoritesStore decides whether tapping rate opens a dialog or
 * only shows a toast.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.view.dialog.RateDialog;

public class SettingView extends RelativeLayout implements View.OnClickListener {

    private ImageView closeButton;
    private LinearLayout closeLayout, shareLayout, rateLayout, feedbackLayout, docLayout;

    /**
     * Kept from the constructor for inflation, screen height, starting activities and reading or
     * writing stored flags.
     */
    private Context context;

    public SettingView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Called by both constructors. Inflating with this as root attaches the layout's children to
     * the panel itself, so root and this are the same view here.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.setting_view, this);

        closeButton = root.findViewById(R.id.img_back);
        closeLayout = root.findViewById(R.id.layout_close);
        shareLayout = root.findViewById(R.id.layout_share);
        rateLayout = root.findViewById(R.id.layout_rate);
        feedbackLayout = root.findViewById(R.id.layout_feedback);
        docLayout = root.findViewById(R.id.layout_doc);
        RelativeLayout overlayView = root.findViewById(R.id.overlay_view);

        closeButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        docLayout.setOnClickListener(this);
    }

    // Disables the view for a second to ignore repeated taps.
    private void setEnableView(final View view) {
        view.setEnabled(false);
        // Handler() binds to the calling thread's looper; onClick runs on the main thread, so the
        // re-enable is posted there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Slides the panel out by the full screen height over 300 ms. Visibility becomes GONE only
     * when the animation ends, so isShowing() stays true during the slide, and a cancelled slide
     * leaves the panel VISIBLE.
     */
    public void hide() {
        int height = ScreenUtils.getScreenHeight(context);
        ViewAnimator2.slideOut(this, height, 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * True while VISIBLE, which includes the slide-in, since show() sets VISIBLE when that
     * animation starts.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // Only a GONE panel slides in; calling show() while it is visible or still sliding out
        // does nothing.
        if (getVisibility() == GONE) {
            int height = ScreenUtils.getScreenHeight(context);
            ViewAnimator2.slideIn(this, height, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Set at the start rather than the end so the panel is drawn while it moves
                    // into place.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Entries are matched by reference against the fields assigned in initViews; the back
        // image and the close row both just hide the panel.
        if (v == closeButton) {
            hide();
        } else if (v == closeLayout) {
            hide();

        } else if (v == shareLayout) {
            // Each external action disables its entry first, so a double tap within a second
            // starts only one activity.
            setEnableView(shareLayout);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The shared text is a store link built from this app's package name, offered through
            // a chooser.
            String shareBody = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            context.startActivity(Intent.createChooser(shareIntent, "Share using"));


        } else if (v == rateLayout) {
            setEnableView(rateLayout);
            // The rated flag persists in FavoritesStore; once it is set, this entry only shows a
            // toast.
            if (!FavoritesStore.isRated(context)) {
                RateDialog rateDialog = new RateDialog(context, new RateDialog.RateDialogListener() {
                    @Override
                    public void onCancel() {
                        // The market: scheme needs a store app; without one, startActivity throws
                        // ActivityNotFoundException and the toast is shown instead.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, getResources().getString(R.string.message_gpt_not_found), Toast.LENGTH_LONG).show();
                        }
                        // Marked rated even when no store app was found, so the dialog is not
                        // offered again.
                        FavoritesStore.setRated(context, true);
                    }

                    @Override
                    public void onResult(String result) {
                        // Every result other than rate_cancelled marks the app rated; a cancelled
                        // rating leaves the flag unset so the dialog can appear on the next tap.
                        if (result.equals("rate_cancelled")) {

                        } else {
                            FavoritesStore.setRated(context, true);
                        }
                    }
                });
                rateDialog.show();
            } else {
                Toast.makeText(context, getResources().getString(R.string.message_rate_done), Toast.LENGTH_SHORT).show();
            }


        } else if (v == feedbackLayout) {
            setEnableView(feedbackLayout);

            String[] mailTo = {"contact@mail.example"};
            // The SENDTO mailto: selector limits the chooser to email apps, while the SEND intent
            // it is attached to still carries the recipient, subject and body extras.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
            AdManager instance = AdManager.getInstance();
            String postfixSubject = "";
            // Appends a suffix to the subject when AdManager reports that ads are removed for this
            // install.
            if (instance.checkAdsRemoved(context)) {
                postfixSubject = " (VIP)";
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for PDF Reader - Android App" + postfixSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Body text here");
            emailIntent.setSelector(selectorIntent);

            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));


        } else if (v == docLayout) {
            setEnableView(docLayout);
            // Any exception, including no app being able to open the link, becomes a short toast
            // instead of a crash.
            try {
                String url = "https://docs.google.com/document/d/DOCUMENT_ID/edit";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "Can not access!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}

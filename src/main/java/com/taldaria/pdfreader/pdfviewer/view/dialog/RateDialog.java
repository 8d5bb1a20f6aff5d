/*
 * Shows a non-cancelable rating dialog that asks for one to five stars, then switches in place to
 * a store-rating prompt for five stars or a feedback form for fewer, and reports the outcome to a
 * RateDialogListener. onCreate inflates the layout and wires every clickable view to this dialog's
 * single onClick, which tells views apart by identity. A star tap selects stars, and half a second
 * later highlightStars swaps the visible layout. cancelButton's visibility records which branch
 * was taken, and onClick reads it when the never-ask text is tapped.
 */
package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;

/**
 * Acts as its own click listener, so onClick compares the clicked view against the fields below,
 * which stay null until initViews runs from onCreate.
 */
public class RateDialog extends Dialog implements View.OnClickListener {

  /**
   * Kept for string lookups, toasts and starting the email chooser from onClick.
   */
  private Context context;
  /**
   * Receives the outcome; the cancel and never-ask paths skip it when it is null.
   */
  private RateDialogListener listener;

  private ImageView headerImage;
  private TextView titleText;
  private TextView subtitleText;

  /**
   * Shown at start and hidden once a five-star rating leads to the store prompt.
   */
  private LinearLayout promptLayout;
  private ImageView star1;
  private ImageView star2;
  private ImageView star3;
  private ImageView star4;
  private ImageView star5;
  /**
   * Starts INVISIBLE and becomes VISIBLE only in the five-star branch, so its visibility tells
   * onClick which result string to report.
   */
  private Button cancelButton;
  private TextView neverAskText;

  /**
   * Shown in place of ratingLayout after a rating of one to four.
   */
  private LinearLayout feedbackLayout;
  private EditText feedbackEdit;
  private Button sendButton;
  private Button skipButton;

  private LinearLayout ratingLayout;

  public RateDialog(Context context, RateDialogListener listener) {
    super(context);
    this.context = context;
    this.listener = listener;
  }

  private void prepare() {}

  /**
   * Disables all five stars first so later taps cannot start a second transition, then selects the
   * stars up to ratingCount; the default branch covers 5 and any value outside 1 to 4 by selecting
   * all five. For example, highlightStars(3) selects star1 to star3, and 500 ms later the feedback
   * layout replaces the rating layout.
   */
  private void highlightStars(final int ratingCount) {
    star1.setEnabled(false);
    star2.setEnabled(false);
    star3.setEnabled(false);
    star4.setEnabled(false);
    star5.setEnabled(false);

    switch (ratingCount) {
      default:
        star1.setSelected(true);
        star2.setSelected(true);
        star3.setSelected(true);
        star4.setSelected(true);
        star5.setSelected(true);
        break;
      case 4:
        star1.setSelected(true);
        star2.setSelected(true);
        star3.setSelected(true);
        star4.setSelected(true);
        break;
      case 3:
        star1.setSelected(true);
        star2.setSelected(true);
        star3.setSelected(true);
        break;
      case 2:
        star1.setSelected(true);
        star2.setSelected(true);
        break;
      case 1:
        star1.setSelected(true);
        break;
    }

    // The delay keeps the selected stars on screen for half a second before the layout changes;
    // the Handler binds to the calling thread's looper, the UI thread for a click, so the Runnable
    // runs there too.
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                // Only exactly 5 reaches this branch; making cancelButton visible here is what
                // later makes a never-ask tap report rate_market_cancelled.
                if (ratingCount == 5) { // Rate 5 stars --> Show ask market app layout
                  promptLayout.setVisibility(View.GONE);
                  cancelButton.setVisibility(View.VISIBLE);
                  headerImage.setImageResource(R.drawable.ratemarketapp);
                  titleText.setText(context.getResources().getString(R.string.rate_dialog_title));
                  subtitleText.setText(
                      context.getResources().getString(R.string.rate_market_description));
                  neverAskText.setText(context.getResources().getString(R.string.rate_never_disp));

                } else { // Rate other star --> Show feedback layout
                  // Any other count hides the whole rating area and shows the text field with its
                  // send and skip buttons.
                  ratingLayout.setVisibility(View.GONE);
                  feedbackLayout.setVisibility(View.VISIBLE);
                }
              }
            },
            500);
  }

  /**
   * Builds an ACTION_SEND email with recipient, subject and body, and sets an ACTION_SENDTO
   * mailto: selector so the chooser offers only apps that handle mailto; being static, it uses
   * only the context passed in.
   */
  private static void sendFeedbackEmail(Context context, String feedbackContent) {
    String[] addressTo =
        new String[] {
          "support@mail.example"
        };
    Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
    selectorIntent.setData(Uri.parse("mailto:"));

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_EMAIL, addressTo);
    String actionSubject = "Feedback for PDF Reader - Android App";
    // The subject gets the VIP suffix when AdManager.checkAdsRemoved returns true for this
    // context.
    if (AdManager.getInstance().checkAdsRemoved(context)) {
      actionSubject += " (VIP)";
    }
    intent.putExtra(Intent.EXTRA_SUBJECT, actionSubject);
    intent.putExtra(Intent.EXTRA_TEXT, feedbackContent);
    intent.setSelector(selectorIntent);
    context.startActivity(Intent.createChooser(intent, "Send email..."));
  }

  /**
   * Must run after setContentView, because findViewById searches the inflated layout and returns
   * null before that. Sets the starting state: prompt visible, cancelButton INVISIBLE so it still
   * holds its space, and the never-ask text underlined through its paint flags.
   */
  private void initViews() {
    headerImage = findViewById(R.id.header_image);
    titleText = findViewById(R.id.title_textview);
    subtitleText = findViewById(R.id.subtitle_textview);

    promptLayout = findViewById(R.id.prompt_layout);
    star1 = findViewById(R.id.star1);
    star2 = findViewById(R.id.star2);
    star3 = findViewById(R.id.star3);
    star4 = findViewById(R.id.star4);
    star5 = findViewById(R.id.star5);
    cancelButton = findViewById(R.id.cancel_button);
    neverAskText = findViewById(R.id.never_ask_textview);

    feedbackLayout = findViewById(R.id.feedback_layout);
    feedbackEdit = findViewById(R.id.feedback_edittext);
    sendButton = findViewById(R.id.send_button);
    skipButton = findViewById(R.id.skip_button);

    ratingLayout = findViewById(R.id.rating_layout);

    promptLayout.setVisibility(View.VISIBLE);
    cancelButton.setVisibility(View.INVISIBLE);
    neverAskText.setPaintFlags(neverAskText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    cancelButton.setOnClickListener(this);
    neverAskText.setOnClickListener(this);

    star1.setOnClickListener(this);
    star2.setOnClickListener(this);
    star3.setOnClickListener(this);
    star4.setOnClickListener(this);
    star5.setOnClickListener(this);

    sendButton.setOnClickListener(this);
    skipButton.setOnClickListener(this);
  }

  /**
   * A click on any view that matches none of the fields below does nothing.
   */
  @Override
  public void onClick(View v) {
    if (v == cancelButton) {
      this.dismiss();
      if (listener != null) {
        listener.onCancel();
      }
    } else if (v == neverAskText) {
      this.dismiss();
      if (listener != null) {
        String result = "rate_market_cancelled";
        // cancelButton is visible only after a five-star rating, so before that the tap reports
        // rate_cancelled and after it rate_market_cancelled.
        if (cancelButton.getVisibility() != View.VISIBLE) {
          result = "rate_cancelled";
        }
        listener.onResult(result);
      }
    } else if (v == star1) {
      highlightStars(1);
    } else if (v == star2) {
      highlightStars(2);
    } else if (v == star3) {
      highlightStars(3);
    } else if (v == star4) {
      highlightStars(4);
    } else if (v == star5) {
      highlightStars(5);
    } else if (v == sendButton) {
      // Empty text does nothing and the dialog stays open; otherwise the email chooser opens, a
      // thank-you toast shows and the dialog closes.
      if (feedbackEdit.getText().length() > 0) {
        sendFeedbackEmail(context, feedbackEdit.getText().toString());
        Toast.makeText(
                context,
                context.getResources().getString(R.string.rate_thanks_for_feedback),
                Toast.LENGTH_LONG)
            .show();
        this.dismiss();
        listener.onResult("rate_market_cancelled");
      }
    } else if (v == skipButton) {
      // Skip ends like a send, with the same toast and result string, but starts no email.
      Toast.makeText(
              context,
              context.getResources().getString(R.string.rate_thanks_for_feedback),
              Toast.LENGTH_LONG)
          .show();
      this.dismiss();
      listener.onResult("rate_market_cancelled");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, since Android throws when a window feature is requested
    // after content is added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.rate_app_dialog);

    // A transparent decor background lets the layout's own drawable form the dialog shape; the
    // window is then centered, its blur flag cleared, and stretched to full width with a height
    // that fits its content.
    this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    Window window = getWindow();
    WindowManager.LayoutParams windowParams = window.getAttributes();
    windowParams.gravity = Gravity.CENTER;
    windowParams.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
    window.setAttributes(windowParams);
    getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    // Back presses and outside touches do not dismiss it, so the dialog ends only through its
    // buttons.
    setCancelable(false);

    initViews();
    prepare();
  }

  /**
   * onResult receives rate_cancelled or rate_market_cancelled; onCancel is called only from
   * cancelButton, after dismiss.
   */
  public interface RateDialogListener {
    void onResult(String result);

    void onCancel();
  }
}

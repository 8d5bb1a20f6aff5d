/*
 * Text view that draws its text in the Roboto Bold font from the app's assets.
 */
package com.taldaria.pdfreader.pdfviewer.view.fonts.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewBoldRoboto extends AppCompatTextView {
  public TextViewBoldRoboto(Context context) {
    super(context);
    applyTypeface(context);
  }

  public TextViewBoldRoboto(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyTypeface(context);
  }

  /**
   * Both constructors call this; createFromAsset throws if fonts/Roboto-Bold.ttf is missing from
   * assets.
   */
  private void applyTypeface(Context context) {
    this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
  }
}

/*
 * Text view that draws its text in the Roboto Medium font from the app's assets.
 */
package com.taldaria.pdfreader.pdfviewer.view.fonts.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewMediumRoboto extends AppCompatTextView {
  public TextViewMediumRoboto(Context context) {
    super(context);
    applyTypeface(context);
  }

  public TextViewMediumRoboto(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyTypeface(context);
  }

  /**
   * Both the code and the XML constructor call this; createFromAsset throws if
   * fonts/Roboto-Medium.ttf is missing.
   */
  private void applyTypeface(Context context) {
    this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
  }
}

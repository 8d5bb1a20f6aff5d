/*
 * Text view that draws its text in the Roboto Light font from the app's assets.
 */
package com.taldaria.pdfreader.pdfviewer.view.fonts.textview;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewLightRoboto extends AppCompatTextView {
  /**
   * With only a Context constructor, this view can be created in code but not inflated from XML.
   */
  public TextViewLightRoboto(Context context) {
    super(context);
    applyTypeface(context);
  }

  private void applyTypeface(Context context) {
    this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
  }
}

/*
 * Button that draws its text in the Roboto Medium font from the app's assets.
 */
package com.taldaria.pdfreader.pdfviewer.view.fonts.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonMediumRoboto extends AppCompatButton {
  public ButtonMediumRoboto(Context context) {
    super(context);
    applyTypeface(context);
  }

  public ButtonMediumRoboto(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyTypeface(context);
  }

  /**
   * Typeface.createFromAsset reads fonts/Roboto-Medium.ttf and throws if the asset is missing;
   * both constructors call it.
   */
  private void applyTypeface(Context context) {
    this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
  }
}

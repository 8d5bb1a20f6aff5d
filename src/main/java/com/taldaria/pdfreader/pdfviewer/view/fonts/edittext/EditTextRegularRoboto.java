/*
 * Edit text field that draws its text in the Roboto Regular font from the app's assets.
 */
package com.taldaria.pdfreader.pdfviewer.view.fonts.edittext;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextRegularRoboto extends AppCompatEditText {
  public EditTextRegularRoboto(Context context) {
    super(context);
    applyTypeface(context);
  }

  public EditTextRegularRoboto(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyTypeface(context);
  }

  /**
   * Both the code and the XML constructor call this; createFromAsset throws if
   * fonts/Roboto-Regular.ttf is missing.
   */
  private void applyTypeface(Context context) {
    this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
  }
}

/*
 * Finishes the split panel's slide-out after a selected-page extraction. When the animation ends,
 * it shows the empty-file placeholder, hides the file info, clears the picker's selection and sets
 * the panel GONE. It reaches the panel through the callback that created it, so it uses the
 * panel's package-private views.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.view.View;

import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import java.util.ArrayList;

class HideAnimatorListener implements Animator.AnimatorListener {
    final SelectedPageCallback callback;

    HideAnimatorListener(SelectedPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.splitView.emptyLayout.setVisibility(View.VISIBLE);
        callback.splitView.infoScroll.setVisibility(View.GONE);
        callback.splitView.filePicker.setFilePdfSelected(new ArrayList<PdfEntityModel>());
        callback.splitView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

/*
 * Reacts to the selected-page extractor finishing. It notifies the panel's hide listener first,
 * then slides the whole split panel away by the screen height over 300 ms. HideAnimatorListener
 * resets the panel once that slide ends.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;

class SelectedPageCallback implements ExtractSelectedPageView.ExtractSelectedPageListener {
    final SplitPDFView splitView;

    SelectedPageCallback(SplitPDFView splitView) {
        this.splitView = splitView;
    }

    @Override
    public void onExtracted() {
        splitView.listener.onHide();
        int height = ScreenUtils.getScreenHeight(splitView.context);
        ViewAnimator2.slideOut(splitView, height, 300, new HideAnimatorListener(this));
    }
}

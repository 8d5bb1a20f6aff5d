/*
 * A Runnable that, when run, passes the one view it was built with to
 * MuPDFActivity.invalidatePageView.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.view.View;

public final class ViewUpdater implements Runnable {
    private final View view;

    public ViewUpdater(View view) {
        this.view = view;
    }

    public final void  run() {
        MuPDFActivity.invalidatePageView(this.view);
    }
}

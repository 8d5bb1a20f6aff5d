/*
 * Forwards every click to onCloseClick of the PromoDialog it was built with, passing the clicked
 * view along.
 */
package com.taldaria.pdfreader.pdfviewer.view.dialog;

import android.view.View;

public final class PromoClickListener implements View.OnClickListener {
    private final PromoDialog target;

    public PromoClickListener(PromoDialog promoDialog) {
        this.target = promoDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.target.onCloseClick(view);
    }
}

/*
 * Inflates view_convert_pdf_to_xls into itself and does nothing more; onClick is empty and no
 * button is given this listener here.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.taldaria.pdfreader.pdfviewer.R;

public class ConvertFromPDFToXLSView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    public ConvertFromPDFToXLSView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Passing this as the root attaches the inflated layout directly to this view.
     */
    private void initView() {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.view_convert_pdf_to_xls, this);
    }

    @Override
    public void onClick(View v) {

    }
}

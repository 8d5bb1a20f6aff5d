/*
 * A panel that, when built from code with only a Context, inflates the view_convert_doc_to_pdf
 * layout directly into itself.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.taldaria.pdfreader.pdfviewer.R;

public class ConvertFromDocToPDFView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    public ConvertFromDocToPDFView(Context context) {
        super(context);
        // Kept so inflateLayout can look up the inflater service.
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout()
    {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated views as children of this layout.
        li.inflate(R.layout.view_convert_doc_to_pdf,this,true);
    }

    @Override
    public void onClick(View v) {

    }
}

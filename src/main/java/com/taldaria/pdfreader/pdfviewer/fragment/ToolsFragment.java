/*
 * Shows eight tool entries, four as cards and four as plain layouts, and turns a tap on any of
 * them into an EventBusEntity command posted on the default EventBus. The fragment does no
 * conversion, splitting or merging itself and keeps no state beyond the view references. Whichever
 * subscriber is registered for those commands acts on them.
 */
package com.taldaria.pdfreader.pdfviewer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;

import org.greenrobot.eventbus.EventBus;

public class ToolsFragment extends BaseFragment {

    private CardView pdfToDocCard;
    private CardView docToPdfCard;
    private CardView pdfToXlsCard;
    private CardView xlsToPdfCard;

    private LinearLayout pdfToJpgLayout;
    private LinearLayout jpgToPdfLayout;
    private LinearLayout splitLayout;
    private LinearLayout mergeLayout;

    /**
     * Nothing to bind: the entries are fixed by the layout and need no data.
     */
    @Override
    protected void bindData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState, View view) {
        // The ids must exist in fragment_tool, or findViewById returns null and setting the
        // listeners below fails.
        pdfToDocCard = (CardView) view.findViewById(R.id.card_pdf_to_doc);
        docToPdfCard = (CardView) view.findViewById(R.id.card_doc_to_pdf);
        pdfToXlsCard = (CardView) view.findViewById(R.id.card_pdf_to_xls);
        xlsToPdfCard = (CardView) view.findViewById(R.id.card_xls_to_pdf);

        pdfToJpgLayout = (LinearLayout) view.findViewById(R.id.layout_pdf_jpg);
        jpgToPdfLayout = (LinearLayout) view.findViewById(R.id.layout_jpg_pdf);
        splitLayout = (LinearLayout) view.findViewById(R.id.layout_split_pdf);
        mergeLayout = (LinearLayout) view.findViewById(R.id.layout_merge_pdf);

        // Every entry uses this fragment as its click listener, so all taps arrive in onClick
        // below.
        pdfToDocCard.setOnClickListener(this);
        docToPdfCard.setOnClickListener(this);
        pdfToXlsCard.setOnClickListener(this);
        xlsToPdfCard.setOnClickListener(this);

        pdfToJpgLayout.setOnClickListener(this);
        jpgToPdfLayout.setOnClickListener(this);
        splitLayout.setOnClickListener(this);
        mergeLayout.setOnClickListener(this);

    }

    @Override protected int getLayoutId() { return R.layout.fragment_tool; }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the stored references, and a view not in the
        // chain posts nothing. Each command carries only its name, with no file attached.
        if (v == pdfToDocCard) {
            EventBus.getDefault().post(new EventBusEntity("ON_CONVERT_FROM_PDF_TO_DOC"));
        } else if (v == docToPdfCard) {
            EventBus.getDefault().post(new EventBusEntity("ON_CONVERT_FROM_DOC_TO_PDF"));
        } else if (v == pdfToXlsCard) {
            EventBus.getDefault().post(new EventBusEntity("ON_CONVERT_FROM_PDF_TO_XLS"));
        } else if (v == xlsToPdfCard) {
            EventBus.getDefault().post(new EventBusEntity("ON_CONVERT_FROM_XLS_TO_PDF"));
        } else if (v == pdfToJpgLayout) {
            EventBus.getDefault().post(new EventBusEntity("ON_CONVERT_FROM_PDF_TO_JPG"));
        } else if (v == jpgToPdfLayout) {
            EventBus.getDefault().post(new EventBusEntity("ON_CONVERT_FROM_JPG_TO_PDF"));
        } else if (v == splitLayout) {
            EventBus.getDefault().post(new EventBusEntity("ON_SPLIT_PDF"));
        } else if (v == mergeLayout) {
            EventBus.getDefault().post(new EventBusEntity("ON_MERGE_PDF"));
        }
    }
}

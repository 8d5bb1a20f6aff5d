package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.adapter.PdfSelectableAdapter;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;

import java.util.ArrayList;

/**
 * File picker over the library (PdfFileHelper.allPdfs) that the tool panels open over themselves.
 * Each tap hands the selection on at once; Done or back closes the picker and confirms it.
 */
public class ChooseFilePdfToolView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private ImageView backButton;
    private TextView doneButton, emptyText;
    private RecyclerView fileList;
    private PdfSelectableAdapter adapter;
    private ChooseFilesListener listener;

    public ChooseFilePdfToolView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ChooseFilePdfToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_choose_file_tool, this);
        backButton = view.findViewById(R.id.choose_tool_back);
        doneButton = view.findViewById(R.id.choose_tool_done);
        emptyText = view.findViewById(R.id.choose_tool_empty);
        fileList = view.findViewById(R.id.choose_tool_list);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        adapter = new PdfSelectableAdapter(context, new ArrayList<PdfEntityModel>());
        // The adapter hands over its own selection list, so the panels keep the same list object.
        adapter.setSelectionListener(new PdfSelectableAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<PdfEntityModel> files) {
                listener.onFilesSelected(files);
            }
        });
        fileList.setLayoutManager(new LinearLayoutManager(context));
        fileList.setHasFixedSize(false);
        fileList.setAdapter(adapter);
    }

    /**
     * Shows the library as it is loaded now. A copy is listed, so files added to the library from a
     * background task don't change the list under the adapter.
     */
    public void loadFiles() {
        adapter.setFiles(new ArrayList<>(PdfFileHelper.allPdfs));
        emptyText.setVisibility(PdfFileHelper.allPdfs.size() == 0 ? VISIBLE : GONE);
    }

    public void setIsChooseMultiple(boolean isChooseMultiple) {
        adapter.setAllowMultiple(isChooseMultiple);
    }

    /**
     * The list is kept by reference: later taps change the caller's list.
     */
    public void setFilePdfSelected(ArrayList<PdfEntityModel> files) {
        adapter.setSelectedFiles(files);
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Only from GONE. The list is reloaded and the listener told before the slide starts, so a
     * panel can hand back a selection it kept.
     */
    public void show() {
        if (getVisibility() == GONE) {
            loadFiles();
            listener.onChooseStart();
            ViewAnimator2.slideInY(this, ScreenUtils.getScreenHeight(context), 300);
        }
    }

    /**
     * Closes the picker and leaves the selection as it is.
     */
    public void hide() {
        ViewAnimator2.slideOutY(this, ScreenUtils.getScreenHeight(context), 300);
    }

    @Override
    public void onClick(View v) {
        // The panels show each tap at once, so back confirms too: else they would name the new
        // file while their tools still act on the one confirmed before.
        if (v == backButton || v == doneButton) {
            hide();
            listener.onConfirm();
        }
    }

    public void setListener(ChooseFilesListener listener) {
        this.listener = listener;
    }

    /**
     * onFilesSelected gets the selection after every tap. onChooseStart comes when the picker opens
     * and onConfirm when it closes by Done or back; panels that don't need them leave them out.
     */
    public interface ChooseFilesListener {
        default void onChooseStart() {
        }

        void onFilesSelected(ArrayList<PdfEntityModel> files);

        default void onConfirm() {
        }
    }
}

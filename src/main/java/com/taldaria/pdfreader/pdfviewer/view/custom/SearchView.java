/*
 * Searches the library by file name as the user types. afterTextChanged calls search, which
 * rebuilds the shared results list from PdfFileHelper.allPdfs and refreshes the inner adapter. The
 * adapter reads that same list for its count, rows and taps. Tapping a row hides the view, closes
 * the keyboard and posts ON_OPEN_FILE_PDF carrying the chosen file.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen search over the loaded library: lists the files whose names contain the typed text,
 * ignoring case; a tap opens the file.
 */
public class SearchView extends RelativeLayout implements View.OnClickListener, TextWatcher {
    private View backButton;
    private EditText input;
    /**
     * Final and changed in place, so the adapter always reads the current matches without being
     * given a new list.
     */
    private final ArrayList<PdfEntityModel> results = new ArrayList<>();
    private ResultAdapter adapter;

    public SearchView(Context context) {
        super(context);
        initViews();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_view, this);
        backButton = findViewById(R.id.search_back);
        input = findViewById(R.id.search_input);
        RecyclerView list = findViewById(R.id.search_results);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ResultAdapter();
        list.setAdapter(adapter);
        backButton.setOnClickListener(this);
        input.addTextChangedListener(this);
    }

    public void show() {
        // setText fires afterTextChanged, so this also empties the results left from the last
        // search.
        input.setText("");
        setVisibility(VISIBLE);
        input.requestFocus();
    }

    public void hide() {
        // The soft keyboard is closed before the view goes GONE, using the input field's window
        // token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void search(String text) {
        results.clear();
        // The query is trimmed and lowercased with Locale.ROOT, and the names are lowercased the
        // same way, so the match ignores case and does not depend on the device language. For
        // example, "  ALPHA " becomes "alpha", which matches "alpha report".
        String query = text.trim().toLowerCase(Locale.ROOT);
        // An empty or all-space query lists no files at all rather than every file.
        if (query.length() > 0) {
            for (PdfEntityModel pdf : PdfFileHelper.allPdfs) {
                // Files with a null name are skipped.
                if (pdf.getName() != null && pdf.getName().toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(pdf);
                }
            }
        }
        // The whole list is redrawn because any number of rows may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            hide();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit triggers a full pass over allPdfs, synchronously on the main thread.
        search(s.toString());
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.Holder> {
        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.item_search_file, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            PdfEntityModel pdf = results.get(position);
            holder.name.setText(pdf.getName());
            // The size shown is the file's size formatted by PdfFileHelper.formatFileSize.
            holder.size.setText(PdfFileHelper.formatFileSize(getContext(), pdf.getSize()));
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView name, size;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.search_file_name);
                size = itemView.findViewById(R.id.search_file_size);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can be NO_POSITION (-1) or out of date while the list
                        // changes, so taps outside the current range are ignored.
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < results.size()) {
                            PdfEntityModel pdf = results.get(pos);
                            // The view is hidden before the event is posted, so the search screen
                            // is already gone when the file opens.
                            hide();
                            EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_OPEN_FILE_PDF, pdf));
                        }
                    }
                });
            }
        }
    }
}

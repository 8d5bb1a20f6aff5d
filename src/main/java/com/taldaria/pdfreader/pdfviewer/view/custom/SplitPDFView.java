/*
 * Split tool panel: the user picks one PDF, sees its name, date, time and size, then opens one of
 * three sub-panels to extract selected pages, all pages or a page range. Confirming the pick opens
 * the file twice on a background task: once as a MuPDFCore for the selected-page view, and once
 * with PdfReader to count pages. It then hands the count to the other two sub-panels on the main
 * thread. A back action closes the topmost open sub-panel before the panel itself. Each completed
 * extraction notifies the OnHideListener, slides the panel away and resets it to the empty state,
 * so setListener must be called before any extraction finishes.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import android.os.AsyncTask;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SplitPDFView extends RelativeLayout implements View.OnClickListener {

    private ImageView backButton, selectFileButton, resetButton;
    private TextView fileNameText, dateText, timeText, sizeText;
    private LinearLayout extractSelectedLayout, extractAllLayout, pageRangeLayout;
    private ExtractSelectedPageView selectedPageView;
    private ExtractAllPagesView extractAllView;
    private PageRangeView pageRangeView;
    /**
     * Set by the picker's onFilesSelected to the first selected entry, or null when the selection
     * is empty; onConfirm does nothing while it is null.
     */
    private PdfEntityModel selectedFile;
    /**
     * Held by this panel and replaced in openDocument, which destroys the previous core before
     * opening the next.
     */
    private MuPDFCore muPdfCore;
    /**
     * Package-private, like the fields below, so SelectedPageCallback and HideAnimatorListener can
     * reach the panel's state.
     */
    OnHideListener listener;

    Context context;
    LinearLayout emptyLayout;
    ScrollView infoScroll;
    ChooseFilePdfToolView filePicker;
    /**
     * Both patterns use the default locale: day/month/four-digit year and 24-hour hour:minute,
     * both read from the same file date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public SplitPDFView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SplitPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Returns null on failure, and then muPdfCore and the selected-page view hold no document.
     * OutOfMemoryError is caught on its own because it is an Error, not an Exception. This runs
     * inside doInBackground, so setDocument is called off the main thread.
     */
    private MuPDFCore openDocument(String docPath) {
        MuPDFCore core = null;
        // The earlier file's core is closed and taken from the selected-page view first, so a
        // failed open leaves no page of the earlier file to extract under the new one's name.
        if (muPdfCore != null) {
            muPdfCore.onDestroy();
        }
        muPdfCore = null;
        selectedPageView.setDocument(null, selectedFile);
        try {
            core = new MuPDFCore(context, docPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            System.out.println(e);
            return null;
        }
        muPdfCore = core;
        selectedPageView.setDocument(muPdfCore, selectedFile);
        return muPdfCore;
    }

    /**
     * Inflated into this panel. The four sub-panels come from the same layout and are wired to
     * this panel's callbacks below.
     */
    private void initViews() {
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.split_tool_layout, this);

        RelativeLayout overlayView = view.findViewById(R.id.overlay_view_split);
        ImageView iconPDF = view.findViewById(R.id.img_pdf_icon);
        backButton = view.findViewById(R.id.img_back_split);

        TextView selectTitle = view.findViewById(R.id.txt_title_select_file);
        emptyLayout = view.findViewById(R.id.layout_no_file_selected);
        selectFileButton = view.findViewById(R.id.img_choose_file);
        infoScroll = view.findViewById(R.id.layout_file_info);

        TextView infoTitle = view.findViewById(R.id.txt_title_info);
        fileNameText = view.findViewById(R.id.txt_file_name);
        dateText = view.findViewById(R.id.txt_date);
        timeText = view.findViewById(R.id.txt_time);
        sizeText = view.findViewById(R.id.txt_size);
        resetButton = view.findViewById(R.id.img_reset);

        extractSelectedLayout = view.findViewById(R.id.layout_extract_selected);
        extractAllLayout = view.findViewById(R.id.layout_extract_all);
        pageRangeLayout = view.findViewById(R.id.layout_page_range);

        filePicker = (ChooseFilePdfToolView) view.findViewById(R.id.file_picker_layout);
        extractAllView = (ExtractAllPagesView) view.findViewById(R.id.extract_all_layout);
        pageRangeView = (PageRangeView) view.findViewById(R.id.page_range_layout);
        selectedPageView = (ExtractSelectedPageView) view.findViewById(R.id.extract_selected_layout);

        backButton.setOnClickListener(this);
        selectFileButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        extractSelectedLayout.setOnClickListener(this);
        extractAllLayout.setOnClickListener(this);
        pageRangeLayout.setOnClickListener(this);

        filePicker.setListener(new ChooseFilePdfToolView.ChooseFilesListener() {
            @Override
            public void onConfirm() {
                // Confirming with nothing picked does nothing: no dialog and no task.
                if (selectedFile != null) {
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    // Not cancellable, so the user cannot act on the panel while the file is being
                    // opened.
                    progressDialog.setCancelable(false);
                    // A one-element array lets the background step write a count that
                    // onPostExecute can still read. It stays 0 if PdfReader fails.
                    final int[] pageCount = {0};
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The return value is ignored. On failure muPdfCore stays null and the
                            // selected-page view holds no document, yet the page count below is
                            // still tried.
                            openDocument(selectedFile.getPath());
                            try {
                                // The page count comes from a separate PdfReader; an IOException
                                // leaves it at 0, which the two sub-panels then receive.
                                PdfReader pdfPageCounter = new PdfReader(selectedFile.getPath());
                                pageCount[0] = pdfPageCounter.getNumberOfPages();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Runs on the main thread after both opens. For example, a 12-page
                            // file gives showFile(file, 12) and setPdfInfo(file, 12), then the
                            // selected-page view loads pages from the core set in the background
                            // step.
                            extractAllView.showFile(selectedFile, pageCount[0]);
                            pageRangeView.setPdfInfo(selectedFile, pageCount[0]);
                            selectedPageView.loadPages();
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog.setMessage(getResources().getString(R.string.message_loading));
                            progressDialog.show();
                        }
                    };
                    asyncTask.execute();
                }
            }

            @Override
            public void onFilesSelected(ArrayList<PdfEntityModel> listSelected) {
                // Only the first entry is used, matching the single-choice mode set by the select
                // button.
                if (listSelected.size() > 0) {
                    emptyLayout.setVisibility(GONE);
                    infoScroll.setVisibility(VISIBLE);
                    fileNameText.setText(listSelected.get(0).getName());
                    dateText.setText(dateFormat.format(listSelected.get(0).getDate()));
                    timeText.setText(timeFormat.format(listSelected.get(0).getDate()));
                    // The size text comes from PdfFileHelper's formatter; concatenating with ""
                    // makes it a String.
                    sizeText.setText("" + PdfFileHelper.formatFileSize(context, listSelected.get(0).getSize()));
                    selectedFile = listSelected.get(0);
                } else {
                    // An empty selection brings back the placeholder and forgets the picked file.
                    emptyLayout.setVisibility(VISIBLE);
                    infoScroll.setVisibility(GONE);
                    selectedFile = null;
                }
            }
        });

        extractAllView.setListener(new ExtractAllPagesView.ExtractListener() {
            @Override
            public void onExtracted() {
                // The hide listener is notified before the slide starts, not after it ends.
                listener.onHide();
                int height = ScreenUtils.getScreenHeight(context);
                ViewAnimator2.slideOut(SplitPDFView.this, height, 300, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the slide, the panel shows the placeholder again and the picker's
                        // selection is cleared, so reopening starts from the empty view.
                        emptyLayout.setVisibility(VISIBLE);
                        infoScroll.setVisibility(GONE);
                        filePicker.setFilePdfSelected(new ArrayList<PdfEntityModel>());
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onDeleteRequested() {
                // Deletion resets the visible file info and the picker's selection but leaves the
                // panel open.
                emptyLayout.setVisibility(VISIBLE);
                infoScroll.setVisibility(GONE);
                filePicker.setFilePdfSelected(new ArrayList<PdfEntityModel>());
            }
        });

        pageRangeView.setListener(new PageRangeView.PageRangeListener() {
            @Override
            public void onComplete() {
                // Same teardown as an extract-all completion: notify, slide out by screen height
                // over 300 ms, reset, then GONE.
                listener.onHide();
                int height = ScreenUtils.getScreenHeight(context);
                ViewAnimator2.slideOut(SplitPDFView.this, height, 300, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        emptyLayout.setVisibility(VISIBLE);
                        infoScroll.setVisibility(GONE);
                        filePicker.setFilePdfSelected(new ArrayList<PdfEntityModel>());
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

        // Selected-page completion gets the same teardown through SelectedPageCallback and
        // HideAnimatorListener.
        selectedPageView.setListener(new SelectedPageCallback(this));

    }

    /**
     * Back handling closes the first open sub-panel in this order: picker, extract-all, page
     * range, selected pages. Only when none is open does the panel itself slide out and reset, so
     * one call closes one layer.
     */
    public void hide() {
        if (filePicker.isShowing()) {
            // The file picker is open: clear the selection and close it first.
            emptyLayout.setVisibility(VISIBLE);
            infoScroll.setVisibility(GONE);
            filePicker.setFilePdfSelected(new ArrayList<PdfEntityModel>());
            // Unlike the other branches, this one also forgets the picked file, so onConfirm does
            // nothing until a new pick.
            selectedFile = null;
            filePicker.hide();
        } else if (extractAllView.isShowing()) {
            extractAllView.hide();
        } else if (pageRangeView.isPanelVisible()) {
            pageRangeView.hide();
        } else if (selectedPageView.isShowing()) {
            selectedPageView.hide();
        } else {
            int height = ScreenUtils.getScreenHeight(context);
            ViewAnimator2.slideOut(this, height, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    emptyLayout.setVisibility(VISIBLE);
                    infoScroll.setVisibility(GONE);
                    filePicker.setFilePdfSelected(new ArrayList<PdfEntityModel>());
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

    }

    /**
     * True during the slide-in and slide-out as well, since visibility only changes at their start
     * and end.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // A panel that is VISIBLE, even mid slide-out, is not slid in again.
        if (getVisibility() == GONE) {
            int height = ScreenUtils.getScreenHeight(context);
            ViewAnimator2.slideIn(this, height, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The file list is reloaded each time the slide-in ends, not when it starts.
                    filePicker.loadFiles();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            hide();
        } else if (v == selectFileButton) {
            // Single choice here, which is why onFilesSelected reads only the first entry.
            filePicker.setIsChooseMultiple(false);
            filePicker.show();
        } else if (v == resetButton) {
            // Reset clears the picker's selection and shows the placeholder without closing the
            // panel.
            emptyLayout.setVisibility(VISIBLE);
            infoScroll.setVisibility(GONE);
            filePicker.clearSelection();
        } else if (v == extractSelectedLayout) {
            selectedPageView.show();
        } else if (v == pageRangeLayout) {
            pageRangeView.show();
        } else if (v == extractAllLayout) {
            extractAllView.show();
        }
    }


    /**
     * Notified before each completed extraction's slide-out, so the listener must be set before
     * extractions run.
     */
    public interface OnHideListener {
        public void onHide();
    }

    public void setListener(OnHideListener listener) {
        this.listener = listener;
    }

}

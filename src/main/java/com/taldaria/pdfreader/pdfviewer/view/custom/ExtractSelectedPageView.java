/*
 * Renders each page of an opened document as a thumbnail in a three-column grid, records which
 * pages the thumbnail adapter reports as ticked, and runs PdfOperations.extractPages on those
 * pages in a background task. Callers must call setDocument before loadPages: loadPages reads the
 * document field on a background thread and builds a new adapter when rendering ends, which also
 * clears the selection. Extraction shows a non-cancelable progress dialog while it runs. The
 * result callback fills a ToolCompleteDialog, which is shown 500 ms after the task ends. Closing
 * that dialog either way posts ON_LOAD_DATA, slides the panel out and calls the listener.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.adapter.PageThumbnailAdapter;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;
import com.taldaria.pdfreader.pdfviewer.util.PdfOperations;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Split panel that shows the chosen file's pages as thumbnails, lets the user tick pages and
 * writes the ticked ones into a new file through PdfOperations.extractPages.
 */
public class ExtractSelectedPageView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept for inflating the layout, reading strings and the screen width, and building the
     * progress and result dialogs.
     */
    private Context context;
    private ImageView closeButton;
    private TextView extractButton;
    private RecyclerView pageList;
    private PageThumbnailAdapter adapter;
    /**
     * Null until setDocument. renderPage reads it on the loadPages background thread.
     */
    private MuPDFCore document;
    /**
     * The source file handed to PdfOperations.extractPages.
     */
    private PdfEntityModel selectedFile;
    /**
     * Zero-based page indexes in ascending order, as the adapter keeps them.
     */
    private ArrayList<Integer> selectedPages = new ArrayList<>();
    /**
     * Both result-dialog callbacks call this without a null check, so it must be set before any
     * extraction finishes.
     */
    private ExtractSelectedPageListener listener;
    /**
     * Thumbnail size in pixels, computed once in initViews and used for every rendered page.
     */
    int thumbWidth, thumbHeight;

    public ExtractSelectedPageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ExtractSelectedPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_extract_selected_page, this);
        closeButton = view.findViewById(R.id.extract_selected_close);
        extractButton = view.findViewById(R.id.extract_selected_button);
        pageList = view.findViewById(R.id.extract_selected_list);
        closeButton.setOnClickListener(this);
        extractButton.setOnClickListener(this);

        // Three columns, scrolling vertically; StaggeredGridLayoutManager lets rows differ in
        // height.
        pageList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        pageList.setHasFixedSize(false);
        // three columns in a portrait page ratio, as the viewer's thumbnails
        thumbWidth = (int) ((ScreenUtils.getScreenWidth(context) - getResources().getDimension(R.dimen._64sdp)) / 3.f);
        // The height is 1.42 times the width, truncated. For example, if the screen width minus
        // the margin is 900 px, thumbWidth is 300 and thumbHeight is (int) 426.0 = 426.
        thumbHeight = (int) (thumbWidth * 1.42);
    }

    /**
     * Called off the main thread once the file has opened; loadPages renders it later.
     */
    public void setDocument(MuPDFCore document, PdfEntityModel file) {
        this.document = document;
        this.selectedFile = file;
    }

    private Bitmap renderPage(int index) {
        // Each page gets its own ARGB_8888 bitmap at 4 bytes per pixel. A 300 by 426 thumbnail
        // takes about 511 KB, and every page's bitmap is held until the adapter drops it.
        Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
        // The patch origin is 0,0 and the patch size equals the full size, so the whole page is
        // drawn scaled into the whole bitmap. Each page gets a new Cookie.
        document.drawPage(bitmap, index, thumbWidth, thumbHeight, 0, 0, thumbWidth, thumbHeight, document.new Cookie());
        return bitmap;
    }

    /**
     * Renders every page in the background, then shows them with nothing ticked.
     */
    public void loadPages() {
        // Filled only in doInBackground and handed to the adapter in onPostExecute, which runs
        // after all pages are rendered.
        final ArrayList<Bitmap> pages = new ArrayList<>();
        // Cleared at once, so a tap on extract while rendering runs finds no pages instead of
        // indexes left from an earlier document.
        selectedPages = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // With no document set, no pages are rendered and the grid shows an empty adapter.
                if (document != null) {
                    // countPages is asked again on every pass; the loop renders pages 0 through
                    // count minus 1 in order.
                    for (int i = 0; i < document.countPages(); i++) {
                        pages.add(renderPage(i));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter = new PageThumbnailAdapter(context, pages);
                adapter.setNavigationMode(false);
                adapter.setListener(new PageThumbnailAdapter.PageSelectionListener() {
                    @Override
                    public void onSelectedPagesChanged(ArrayList<Integer> pagesChosen) {
                        // Takes the adapter's list as it is. onClick copies it before extracting,
                        // so ticks made during extraction do not change the pages being written.
                        selectedPages = pagesChosen;
                    }

                    @Override
                    public void onClickPage(int position) {
                    }
                });
                pageList.setAdapter(adapter);
            }
        }.execute();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // Slides in only from GONE; a panel that is already visible or INVISIBLE is left as it is.
        // The screen width is passed as the slide distance.
        if (getVisibility() == GONE) {
            ViewAnimator2.slideInY(this, ScreenUtils.getScreenWidth(context), 300);
        }
    }

    public void hide() {
        // Slides out whatever the current visibility.
        ViewAnimator2.slideOutY(this, ScreenUtils.getScreenWidth(context), 300);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            hide();
        } else if (v == extractButton) {
            // With nothing ticked, a toast is shown and no dialog or task is created.
            if (selectedPages.size() == 0) {
                Toast.makeText(context, context.getString(R.string.msg_choose_page), Toast.LENGTH_SHORT).show();
                return;
            }
            // A snapshot of the selection, so the background task never reads the field that
            // onSelectedPagesChanged replaces.
            final ArrayList<Integer> pagesToSave = new ArrayList<>(selectedPages);
            final ProgressDialog progressDialog = new ProgressDialog(context);
            // Not cancelable, so the user cannot dismiss it while the file is being written.
            progressDialog.setCancelable(false);

            final ToolCompleteDialog dialog = new ToolCompleteDialog(context);
            // Either button reloads the library, closes this panel and tells the split panel.
            dialog.setListener(new ToolCompleteDialog.CompletionListener() {
                @Override
                public void onConfirm() {
                    EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                    hide();
                    listener.onExtracted();
                }

                @Override
                public void onClose() {
                    EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                    hide();
                    listener.onExtracted();
                }
            });
            // extractPages receives this callback inside doInBackground. The callback only sets
            // the dialog's text and state; the dialog is shown later, from onPostExecute.
            final ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean success, String path) {
                    String msg;
                    if (success) {
                        msg = context.getString(R.string.extract_pages_success);
                    } else {
                        // A failure message joins the generic error string and
                        // msg_error_remove_pass, separated by a space.
                        msg = context.getString(R.string.error) + " " + context.getString(R.string.msg_error_remove_pass);
                    }
                    dialog.setResult(msg, success, context.getString(R.string.lbl_extract), 1);
                }
            };
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.setMessage(getResources().getString(R.string.extracting));
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    // Runs on the AsyncTask's worker thread with the file from setDocument and the
                    // copied page list.
                    PdfOperations.extractPages(context, callback, selectedFile, pagesToSave);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The dialog is dismissed only if it is still showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // onPostExecute runs on the main thread, so this Handler posts to the main
                    // looper. The result dialog is refreshed and shown 500 ms after the progress
                    // dialog closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.updateViews();
                            dialog.show();
                        }
                    }, 500);
                }
            }.execute();
        }
    }

    public void setListener(ExtractSelectedPageListener listener) {
        this.listener = listener;
    }

    /**
     * onExtracted comes once the result dialog is closed either way.
     */
    public interface ExtractSelectedPageListener {
        void onExtracted();
    }
}

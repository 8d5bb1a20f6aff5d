/*
 * Runs the PDF viewer: initData opens the document into core, and initViews, which finishes at
 * once if that failed, wires a RecyclerView whose PageAdapter binds one PageView per page,
 * horizontal with snapping in page mode and vertical in continuous mode. currentPage, kept by
 * scrolling and goToPage, drives the page counter, where searches start and mode switches.
 * Searching runs off the main thread and stores its hit in SearchTaskResult. Edit modes push mode,
 * color and ink thickness to every visible PageView; the page being edited becomes editView, and
 * applyEdit writes its markup, ink or text into core. Leaving asks to save when core has changes.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.activity.FullScreenActivity;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.view.custom.AnnotationListView;
import com.taldaria.pdfreader.pdfviewer.view.custom.MenuEditView;
import com.taldaria.pdfreader.pdfviewer.view.custom.ReadingModeSettingView;
import com.taldaria.pdfreader.pdfviewer.view.custom.ThumbnailView;
import com.taldaria.pdfreader.pdfviewer.view.dialog.GoPageDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.NoFoundDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.SaveDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * The viewer. Opens the file the intent names (the SEND_FILE_PDF extra, else the data uri) through
 * MuPDFCore and shows its pages page by page or continuously; joins thumbnails, go to page,
 * search, the edit menu, the annotation list, favorites and the save prompt.
 */
public class MuPDFActivity extends FullScreenActivity implements PageView.Listener,
        MenuEditView.MenuEditListener {

    private static final int[] COLORS = {0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFFF44336};
    /**
     * textSizeIndex starts at 1, so added text is 16 by default; the size button then steps to 20,
     * 28, 12 and back to 16.
     */
    private static final float[] TEXT_SIZES = {12, 16, 20, 28};

    /**
     * Null when opening failed. initViews and onDestroy check it before anything touches the
     * pages.
     */
    private MuPDFCore core;
    private PdfEntityModel pdf;
    private String path;
    private int pageCount;

    private View topBar, searchBar, modeBar;
    private TextView titleText, favoriteButton, pageNumberText, modeTitle;
    private EditText searchInput, addTextInput;
    private RecyclerView pageList;
    private LinearLayoutManager layoutManager;
    /**
     * Attached only in page mode, where it snaps each fling to a single page. setContinuous
     * detaches it.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PageAdapter adapter;
    private MenuEditView menuEditView;
    private ReadingModeSettingView readingModeView;
    private ThumbnailView thumbnailView;
    private AnnotationListView annotationListView;
    /**
     * Thumbnails are loaded from core the first time the panel opens and are reused after that.
     */
    private boolean thumbnailsLoaded;
    private boolean continuous;
    private int currentPage;

    private MenuEditView.AcceptMode mode;
    private TextView[] modeButtons;
    /**
     * Same order as modeButtons, so index i in one matches index i in the other in onClick,
     * setMode and indexOf.
     */
    private final MenuEditView.AcceptMode[] buttonModes = {MenuEditView.AcceptMode.Highlight,
            MenuEditView.AcceptMode.Underline, MenuEditView.AcceptMode.StrikeOut,
            MenuEditView.AcceptMode.Ink, MenuEditView.AcceptMode.AddText,
            MenuEditView.AcceptMode.CopyText};
    private int colorIndex;
    private int textSizeIndex = 1;
    private float inkThickness = 2;
    /**
     * The PageView holding the pending edit, set through onEditPage. It is cleared on every mode
     * change and when its view is rebound to another page, so applyEdit never writes to a page
     * other than the one shown.
     */
    private PageView editView;

    /** Redraws a page view once its background render is in; ViewUpdater runs it on the main thread. */
    static void invalidatePageView(View view) {
        view.invalidate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mupdf;
    }

    @Override
    protected void initData() {
        // The extra wins over the intent data; with neither, path stays null.
        pdf = (PdfEntityModel) getIntent().getSerializableExtra("SEND_FILE_PDF");
        Uri uri = getIntent().getData();
        path = pdf != null ? pdf.getPath() : (uri != null ? uri.getPath() : null);
        // Search hits of a document shown before must not show on this one.
        SearchTaskResult.set(null);
        // Any exception while opening the file or counting its pages leaves core null, which
        // initViews turns into a toast and finish.
        try {
            core = new MuPDFCore(this, path);
            pageCount = core.countPages();
        } catch (Exception e) {
            e.printStackTrace();
            core = null;
        }
    }

    @Override
    protected void initViews() {
        // Returning right after finish leaves every view field null. That is why onBackPressed
        // checks its views for null and onDestroy checks core before reaching pageList.
        if (core == null) {
            Toast.makeText(this, getString(R.string.txt_cannot_open_file), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        topBar = findViewById(R.id.top_bar);
        searchBar = findViewById(R.id.search_bar);
        modeBar = findViewById(R.id.mode_bar);
        titleText = findViewById(R.id.tv_title);
        favoriteButton = findViewById(R.id.tv_favorite);
        pageNumberText = findViewById(R.id.tv_page_number);
        modeTitle = findViewById(R.id.tv_mode_title);
        searchInput = findViewById(R.id.edt_search);
        addTextInput = findViewById(R.id.edt_add_text);
        pageList = findViewById(R.id.rv_pages);
        menuEditView = findViewById(R.id.menu_edit_view);
        readingModeView = findViewById(R.id.reading_mode_view);
        thumbnailView = findViewById(R.id.thumbnail_view);
        annotationListView = findViewById(R.id.annotation_list_view);
        modeButtons = new TextView[]{findViewById(R.id.tv_highlight), findViewById(R.id.tv_underline),
                findViewById(R.id.tv_strikeout), findViewById(R.id.tv_ink),
                findViewById(R.id.tv_add_text), findViewById(R.id.tv_copy_text)};

        int[] buttons = {R.id.tv_back, R.id.tv_favorite, R.id.tv_search, R.id.tv_find,
                R.id.tv_close_search, R.id.tv_cancel_mode, R.id.tv_done_mode, R.id.tv_go_page,
                R.id.tv_thumbnails, R.id.tv_annotations, R.id.tv_reading_mode};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        for (TextView button : modeButtons) {
            button.setOnClickListener(this);
        }

        // Falls back to the file's own name when the model is missing or has no name, as when the
        // file is opened by uri.
        titleText.setText(pdf != null && pdf.getName() != null ? pdf.getName() : new File(path).getName());
        favoriteButton.setSelected(isFavorite());

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pageList.setLayoutManager(layoutManager);
        adapter = new PageAdapter();
        pageList.setAdapter(adapter);
        snapHelper.attachToRecyclerView(pageList);
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // In continuous mode a page taller than the list is never completely visible, so
                // the first partly visible page is used instead. Both calls return NO_POSITION
                // when nothing is laid out.
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (first == RecyclerView.NO_POSITION) {
                    first = layoutManager.findFirstVisibleItemPosition();
                }
                if (first != RecyclerView.NO_POSITION) {
                    currentPage = first;
                    updatePageNumber();
                }
            }
        });
        updatePageNumber();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        menuEditView.setListener(this);
        readingModeView.setChangeListener(new ReadingModeSettingView.ScrollStatusListener() {
            @Override
            public void onChangeStatusScroll(boolean isContinuousScrolling) {
                setContinuous(isContinuousScrolling);
            }
        });
        thumbnailView.setListener(new ThumbnailView.OnPageClickListener() {
            @Override
            public void onClickPage(int page) {
                goToPage(page);
                thumbnailView.hide();
            }
        });
        annotationListView.setListener(new AnnotationListView.AnnotationListener() {
            @Override
            public void onClickDelete(int pageNumber, int position) {
                core.deleteAnnotation(pageNumber, position);
                refreshPage(pageNumber);
            }

            @Override
            public void onClickItem(int pageNumber) {
                goToPage(pageNumber);
                annotationListView.hide();
            }
        });

        AdManager.getInstance().showBannerAd(this, (RelativeLayout) findViewById(R.id.banner_container));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_back) {
            leave();
        } else if (id == R.id.tv_favorite) {
            toggleFavorite();
        } else if (id == R.id.tv_search) {
            searchBar.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
        } else if (id == R.id.tv_find) {
            search(searchInput.getText().toString());
        } else if (id == R.id.tv_close_search) {
            closeSearch();
        } else if (id == R.id.tv_cancel_mode) {
            setMode(null);
        } else if (id == R.id.tv_done_mode) {
            applyEdit();
            setMode(null);
        } else if (id == R.id.tv_go_page) {
            showGoPageDialog();
        } else if (id == R.id.tv_thumbnails) {
            if (!thumbnailsLoaded) {
                thumbnailView.loadDocument(core);
                thumbnailsLoaded = true;
            }
            thumbnailView.show();
        } else if (id == R.id.tv_annotations) {
            // Annotations are loaded from core every time the list opens, so edits made since the
            // last opening show up.
            annotationListView.loadAnnotations(core);
            annotationListView.show();
        } else if (id == R.id.tv_reading_mode) {
            if (readingModeView.isPanelVisible()) {
                readingModeView.hide();
            } else {
                readingModeView.show();
            }
        } else {
            // Any other id is one of the mode buttons, and its index picks the matching mode from
            // buttonModes.
            for (int i = 0; i < modeButtons.length; i++) {
                if (view == modeButtons[i]) {
                    setMode(buttonModes[i]);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press closes only the topmost layer, in this order: thumbnails, the annotation
        // list, the edit mode, then the search bar. Only when none of them is open does it leave.
        if (thumbnailView != null && thumbnailView.isThumbnailVisible()) {
            thumbnailView.hide();
        } else if (annotationListView != null && annotationListView.isVisible()) {
            annotationListView.hide();
        } else if (mode != null) {
            setMode(null);
        } else if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else {
            leave();
        }
    }

    /** Asks whether to save when there are changes, then closes. */
    private void leave() {
        // No dialog appears when nothing changed. A failed save is reported with a toast, but the
        // viewer closes either way.
        if (core == null || !core.hasChanges()) {
            finish();
            return;
        }
        SaveDialog dialog = new SaveDialog(this);
        dialog.setListener(new SaveDialog.OnSaveListener() {
            @Override
            public void onClickDontSave() {
                finish();
            }

            @Override
            public void onClickSave() {
                try {
                    core.save();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MuPDFActivity.this, getString(R.string.txt_save_failed), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (core != null) {
            // Renders of the visible pages are cancelled before core.onDestroy, so none is still
            // pending when core goes away.
            for (int i = 0; i < pageList.getChildCount(); i++) {
                ((PageView) pageList.getChildAt(i)).cancelRender();
            }
            core.onDestroy();
        }
        super.onDestroy();
    }

    private boolean isFavorite() {
        return FavoritesStore.getFavoriteList(this).contains(path);
    }

    /** MainActivity reads the favorites back when the viewer closes. */
    private void toggleFavorite() {
        ArrayList<String> favorites = FavoritesStore.getFavoriteList(this);
        // remove returns false when the path was not a favorite, so one call both tests and
        // removes; otherwise the path is added.
        if (!favorites.remove(path)) {
            favorites.add(path);
        }
        FavoritesStore.saveFavorites(this, favorites);
        favoriteButton.setSelected(favorites.contains(path));
        if (pdf != null) {
            pdf.setFavorite(favorites.contains(path) ? 1 : 0);
        }
    }

    private void setContinuous(boolean continuous) {
        this.continuous = continuous;
        // The page is copied before the orientation change and the adapter refresh, then restored
        // with goToPage, so the switch keeps the reader on the same page.
        int page = currentPage;
        layoutManager.setOrientation(continuous ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        snapHelper.attachToRecyclerView(continuous ? null : pageList);
        adapter.notifyDataSetChanged();
        goToPage(page);
    }

    private void goToPage(int page) {
        currentPage = page;
        // Offset 0 puts the start of the page at the start of the list, and this works even when
        // the page is off screen.
        layoutManager.scrollToPositionWithOffset(page, 0);
        updatePageNumber();
    }

    private void updatePageNumber() {
        // currentPage is zero-based; for example, position 0 of 12 pages shows 1 / 12.
        pageNumberText.setText((currentPage + 1) + " / " + pageCount);
    }

    private void showGoPageDialog() {
        final GoPageDialog dialog = new GoPageDialog(this);
        dialog.setListener(new GoPageDialog.OnGoPageListener() {
            @Override
            public void onClickOk(int page) {
                // Dialog input is one-based, so page 5 goes to position 4. With 12 pages, an entry
                // of 0 or 13 shows the range toast and keeps the dialog open.
                if (page < 1 || page > pageCount) {
                    Toast.makeText(MuPDFActivity.this, getString(R.string.txt_page_out_of_range, page, pageCount), Toast.LENGTH_SHORT).show();
                    return;
                }
                goToPage(page - 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Finds the next page with hits: after the last hit's page when the same text is searched
     * again, else from the current page, going round the document once.
     */
    private void search(final String text) {
        // Blank input does nothing and keeps the last result.
        if (text.trim().isEmpty()) {
            return;
        }
        hideKeyboard(searchInput);
        SearchTaskResult last = SearchTaskResult.get();
        // Repeating the same text resumes after the page of the last hit, while new text starts on
        // the current page, which is itself searched. For example, with 10 pages and the last hit
        // on page 9, start is 10, and the modulo below makes page 0 the first one searched.
        final int start = last != null && text.equals(last.txt) ? last.pageNumber + 1 : currentPage;
        new ThreadPerTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SearchTaskResult found = null;
                // Each page is searched at most once, and the loop stops at the first page with
                // boxes, so a result holds the boxes of a single page. With zero pages nothing
                // runs and found stays null.
                for (int i = 0; i < pageCount && found == null; i++) {
                    int page = (start + i) % pageCount;
                    RectF[] boxes;
                    boxes = core.searchPage(page, text);
                    if (boxes != null && boxes.length > 0) {
                        found = new SearchTaskResult(text, page, boxes);
                    }
                }
                final SearchTaskResult result = found;
                // The result goes back to the main thread because onSearchDone touches views and
                // shows dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSearchDone(text, result);
                    }
                });
            }
        });
    }

    private void onSearchDone(String text, SearchTaskResult result) {
        // The search may finish after the viewer has started closing; in that case its result is
        // dropped.
        if (isFinishing()) {
            return;
        }
        // The result is stored even when null, so after a miss the next search for that text
        // starts again from the current page.
        SearchTaskResult.set(result);
        if (result == null) {
            NoFoundDialog dialog = new NoFoundDialog(this);
            dialog.setMessage(getString(R.string.txt_no_found, text));
            dialog.show();
        } else {
            goToPage(result.pageNumber);
        }
        // Every visible page is asked to redraw once the stored result has changed.
        for (int i = 0; i < pageList.getChildCount(); i++) {
            pageList.getChildAt(i).invalidate();
        }
    }

    private void closeSearch() {
        hideKeyboard(searchInput);
        searchBar.setVisibility(View.GONE);
        // Clearing the stored result also makes the next search start from the current page.
        SearchTaskResult.set(null);
        for (int i = 0; i < pageList.getChildCount(); i++) {
            pageList.getChildAt(i).invalidate();
        }
    }

    /** Starts an edit mode, or ends it with null; ending drops what was not applied. */
    private void setMode(MenuEditView.AcceptMode mode) {
        this.mode = mode;
        // The color is reset on every mode change, null included: highlights start with the first
        // color and every other mode with the last.
        colorIndex = mode == MenuEditView.AcceptMode.Highlight ? 0 : 3;
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setSelected(buttonModes[i] == mode);
        }
        addTextInput.setVisibility(View.GONE);
        hideKeyboard(addTextInput);
        if (mode == null) {
            modeBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            menuEditView.hide();
        } else {
            modeTitle.setText(modeButtons[indexOf(mode)].getText());
            modeBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.INVISIBLE);
            menuEditView.setAcceptMode(mode);
            menuEditView.show();
        }
        editView = null;
        // Pending edits on every visible page are dropped, and each page gets the new mode and
        // style. editView was nulled just before because its edit is gone too.
        for (int i = 0; i < pageList.getChildCount(); i++) {
            PageView view = (PageView) pageList.getChildAt(i);
            view.clearEdits();
            view.setEditMode(mode, COLORS[colorIndex], inkThickness);
        }
    }

    private int indexOf(MenuEditView.AcceptMode mode) {
        for (int i = 0; i < buttonModes.length; i++) {
            if (buttonModes[i] == mode) {
                return i;
            }
        }
        return -1;
    }

    /** Writes the selection, ink or text of the page being edited into the document. */
    private void applyEdit() {
        // With no page being edited or no mode set, Done only ends the mode.
        if (editView == null || mode == null) {
            return;
        }
        int page = editView.page;
        int color = COLORS[colorIndex];
        switch (mode) {
            case Highlight:
            case Underline:
            case StrikeOut:
                // An empty selection or empty ink writes nothing, but the page is still cleared
                // and refreshed below.
                PointF[] quads = editView.getSelectionQuads();
                if (quads.length > 0) {
                    Annotation.Type type = mode == MenuEditView.AcceptMode.Highlight ? Annotation.Type.HIGHLIGHT
                            : mode == MenuEditView.AcceptMode.Underline ? Annotation.Type.UNDERLINE
                            : Annotation.Type.STRIKEOUT;
                    core.addMarkupAnnotation(page, quads, type, color);
                }
                break;
            case Ink:
                PointF[][] arcs = editView.getArcs();
                if (arcs.length > 0) {
                    core.addInkAnnotation(page, arcs, color, inkThickness);
                }
                break;
            case AddText:
                String text = addTextInput.getText().toString();
                PointF at = editView.getTextPoint();
                if (at != null && !text.trim().isEmpty()) {
                    // The box size comes from the text. For example, size 16 and "Hello\nWorld!"
                    // give a longest line of 6, so the width is 6 × 16 × 0.6 + 16 = 73.6 and the
                    // height is 2 × 16 × 1.4 = 44.8, with the top-left corner at the tapped point.
                    float size = TEXT_SIZES[textSizeIndex];
                    // A box that holds the text: about 0.6 em per character and 1.4 em per line.
                    String[] lines = text.split("\n");
                    int longest = 0;
                    for (String line : lines) {
                        longest = Math.max(longest, line.length());
                    }
                    core.addFreeTextAnnotation(page, new RectF(at.x, at.y,
                            at.x + longest * size * 0.6f + size, at.y + lines.length * size * 1.4f), text, color, size);
                    addTextInput.setText("");
                }
                break;
            default:
                break;
        }
        // The pending edit is cleared and the page rendered again, so it now shows the annotation
        // as written into core.
        editView.clearEdits();
        editView.refresh();
    }

    private void refreshPage(int page) {
        // Only a page laid out on screen has a view to refresh; any other page renders from core
        // when it is bound.
        View view = layoutManager.findViewByPosition(page);
        if (view instanceof PageView) {
            ((PageView) view).clearEdits();
            ((PageView) view).refresh();
        }
    }

    @Override
    public void onEditPage(PageView view) {
        // One page is edited at a time: starting on another drops the first one's edit.
        if (editView != null && editView != view) {
            editView.clearEdits();
        }
        editView = view;
    }

    @Override
    public void onTapForText(PageView view) {
        // The input takes the current color and size so the text looks as it will once written.
        addTextInput.setTextColor(COLORS[colorIndex]);
        addTextInput.setTextSize(TEXT_SIZES[textSizeIndex]);
        addTextInput.setVisibility(View.VISIBLE);
        addTextInput.requestFocus();
    }

    @Override
    public void onClickDelete() {
        if (editView == null) {
            return;
        }
        // Deletes the edit not yet applied, else the annotation picked with a tap.
        if (editView.hasPendingEdit()) {
            editView.clearEdits();
            addTextInput.setText("");
        } else if (editView.getPickedAnnotation() >= 0) {
            core.deleteAnnotation(editView.page, editView.getPickedAnnotation());
            editView.clearEdits();
            editView.refresh();
        }
    }

    @Override
    public void onClickColor() {
        // Cycles 0, 1, 2, 3, then back to 0. The new color goes to the text input and, through
        // applyEditStyle, to every visible page.
        colorIndex = (colorIndex + 1) % COLORS.length;
        addTextInput.setTextColor(COLORS[colorIndex]);
        applyEditStyle();
    }

    @Override
    public void onClickCopy() {
        if (editView == null || editView.getSelectedText().isEmpty()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", editView.getSelectedText()));
        Toast.makeText(this, getString(R.string.txt_copied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickSizeAddText() {
        textSizeIndex = (textSizeIndex + 1) % TEXT_SIZES.length;
        addTextInput.setTextSize(TEXT_SIZES[textSizeIndex]);
    }

    @Override
    public void onClickSizeLinePen(int size) {
        // Sizes below 1 are raised to 1.
        inkThickness = Math.max(1, size);
        applyEditStyle();
    }

    private void applyEditStyle() {
        // Unlike setMode, this keeps pending edits; only their style changes.
        for (int i = 0; i < pageList.getChildCount(); i++) {
            ((PageView) pageList.getChildAt(i)).setEditMode(mode, COLORS[colorIndex], inkThickness);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder is an anonymous subclass because ViewHolder is abstract. The activity
            // serves as both the context and the PageView listener.
            return new RecyclerView.ViewHolder(new PageView(MuPDFActivity.this, MuPDFActivity.this)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PageView view = (PageView) holder.itemView;
            // In page mode each page fills the list; in continuous mode each page takes its own
            // height.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    continuous ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
            // A recycled view that held the edit is about to show another page, so editView is
            // dropped before the view is rebound.
            if (view == editView && view.page != position) {
                editView = null;
            }
            view.setPage(core, position, !continuous);
            view.setEditMode(mode, COLORS[colorIndex], inkThickness);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}

/*
 * Drives a card that acts on one PDF, set by setPdfEntityModel: open, favorite toggle, rename and
 * delete. Each action that succeeds ends by posting ON_CLOSE_CHOOSE_FILE_VIEW on the default
 * EventBus. The card never hides itself, so whoever handles that event dismisses it. Where an
 * action needs it, the file on disk changes first, then the stored path lists, then
 * PdfFileHelper's lists, and the event comes last, so handlers read lists that already match
 * storage. A failed rename or delete only shows a toast and changes nothing.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.AddNameFileEditDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * The file sheet: open, favorite on/off, rename and delete one file. Each action keeps the stored
 * lists and PdfFileHelper's lists in step, then posts the event the tabs handle.
 */
public class ChoosePdfView extends LinearLayout implements View.OnClickListener {
    private TextView nameView, favoriteButton;
    private View closeButton, openButton, renameButton, deleteButton;
    /**
     * Null until setPdfEntityModel is called; until then, every click is ignored.
     */
    private PdfEntityModel pdf;

    public ChoosePdfView(Context context) {
        super(context);
        initViews();
    }

    public ChoosePdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_main_card);
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.choose_pdf_view, this);
        nameView = findViewById(R.id.choose_file_name);
        closeButton = findViewById(R.id.choose_close);
        openButton = findViewById(R.id.choose_open);
        favoriteButton = findViewById(R.id.choose_favorite);
        renameButton = findViewById(R.id.choose_rename);
        deleteButton = findViewById(R.id.choose_delete);
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    public void setPdfEntityModel(PdfEntityModel pdfEntityModel) {
        this.pdf = pdfEntityModel;
        nameView.setText(pdf.getName());
        // The label is set only here; toggleFavorite closes the sheet instead of updating the
        // label.
        favoriteButton.setText(pdf.getFavorite() == 1 ? R.string.file_favorite_remove : R.string.file_favorite_add);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (pdf == null) {
            return;
        }
        if (v == closeButton) {
            close();
        } else if (v == openButton) {
            // The close event is posted before the open event, so handlers see the sheet dismissed
            // first.
            close();
            EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_OPEN_FILE_PDF, pdf));
        } else if (v == favoriteButton) {
            toggleFavorite();
        } else if (v == renameButton) {
            AddNameFileEditDialog dialog = new AddNameFileEditDialog(getContext());
            dialog.setName(pdf.getName());
            // Captured now so that the rename acts on this file even if the sheet is given another
            // file while the dialog is open.
            final PdfEntityModel target = pdf;
            dialog.setListener(new AddNameFileEditDialog.OnNameConfirmListener() {
                @Override
                public void onNameConfirmed(String name) {
                    rename(target, name);
                }
            });
            dialog.show();
        } else if (v == deleteButton) {
            delete(pdf);
        }
    }

    private void close() {
        EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_CLOSE_CHOOSE_FILE_VIEW));
    }

    private void toggleFavorite() {
        // Flips between 1 and 0; any value other than 1 counts as off and becomes 1.
        int favorite = pdf.getFavorite() == 1 ? 0 : 1;
        ArrayList<String> favorites = FavoritesStore.getFavoriteList(getContext());
        // Removing first and adding back only when turning on keeps the path from being stored
        // twice by this toggle. A re-added favorite goes to the end of the stored order.
        favorites.remove(pdf.getPath());
        if (favorite == 1) {
            favorites.add(pdf.getPath());
        }
        FavoritesStore.saveFavorites(getContext(), favorites);
        // The sheet's model may be a separate object from the list entries, so every entry with
        // the same path is updated, in both lists.
        for (PdfEntityModel model : PdfFileHelper.allPdfs) {
            if (model.getPath().equals(pdf.getPath())) {
                model.setFavorite(favorite);
            }
        }
        for (PdfEntityModel model : PdfFileHelper.recentPdfs) {
            if (model.getPath().equals(pdf.getPath())) {
                model.setFavorite(favorite);
            }
        }
        pdf.setFavorite(favorite);
        EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_LOAD_DATA_FAVORITE_HOME, pdf, favorite));
        close();
    }

    private void rename(PdfEntityModel old, String name) {
        File from = new File(old.getPath());
        // For example, /x/Docs/a.pdf renamed to b becomes /x/Docs/b.pdf, because .pdf is appended
        // to the typed name.
        File to = new File(from.getParentFile(), name + ".pdf");
        // An existing target counts as a failure, including the file's own current name, so no
        // other file is ever replaced.
        if (to.exists() || !from.renameTo(to)) {
            Toast.makeText(getContext(), R.string.file_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new model is built rather than changing old, so the event carries both the old and the
        // new path.
        PdfEntityModel renamed = new PdfEntityModel();
        renamed.setPath(to.getPath());
        renamed.setName(name);
        renamed.setSize(to.length());
        renamed.setDate(to.lastModified());
        renamed.setFavorite(old.getFavorite());
        renamed.setRecent(old.getRecent());
        // replacePath swaps the path at its index, so the file keeps its place in the stored
        // favorite and recent order.
        FavoritesStore.saveFavorites(getContext(), replacePath(FavoritesStore.getFavoriteList(getContext()), old.getPath(), renamed.getPath()));
        FavoritesStore.saveRecentList(getContext(), replacePath(FavoritesStore.getRecentList(getContext()), old.getPath(), renamed.getPath()));
        for (int i = 0; i < PdfFileHelper.allPdfs.size(); i++) {
            if (PdfFileHelper.allPdfs.get(i).getPath().equals(old.getPath())) {
                // The entry is replaced at the same index, so the thumbnail at that index still
                // belongs to it.
                PdfFileHelper.allPdfs.set(i, renamed);
            }
        }
        // The Recent tab replaces its own entry, which is PdfFileHelper.recentPdfs.
        EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_RENAME_FILE_PDF, renamed, old));
        close();
    }

    private static ArrayList<String> replacePath(ArrayList<String> paths, String oldPath, String newPath) {
        // Only the first occurrence is replaced; a path that isn't stored leaves the list
        // unchanged.
        int index = paths.indexOf(oldPath);
        if (index >= 0) {
            paths.set(index, newPath);
        }
        return paths;
    }

    private void delete(PdfEntityModel target) {
        File file = new File(target.getPath());
        // The stored lists and the shared lists are touched only after the file is actually gone.
        if (!file.delete()) {
            Toast.makeText(getContext(), R.string.file_delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> favorites = FavoritesStore.getFavoriteList(getContext());
        // ArrayList.remove by object drops only the first matching entry.
        favorites.remove(target.getPath());
        FavoritesStore.saveFavorites(getContext(), favorites);
        ArrayList<String> recents = FavoritesStore.getRecentList(getContext());
        recents.remove(target.getPath());
        FavoritesStore.saveRecentList(getContext(), recents);
        // thumbnails stays index-aligned with allPdfs: the Home list drops the same index from it.
        removeByPath(PdfFileHelper.allPdfs, target.getPath());
        removeByPath(PdfFileHelper.recentPdfs, target.getPath());
        EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_DELETE_FILE_PDF, target));
        // This event is posted after the delete event, once recentPdfs no longer holds the file.
        EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_LOAD_DATA_RECENT));
        close();
    }

    private static void removeByPath(ArrayList<PdfEntityModel> list, String path) {
        // Walks from the end so that removing an entry doesn't shift the next entry out of the
        // check.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getPath().equals(path)) {
                list.remove(i);
            }
        }
    }
}

/*
 * Shows the favorite PDFs as a list. reloadData matches the stored favorite paths against the
 * files PdfFileHelper has loaded, keyed by path, and FileAdapter reads the resulting shared files
 * list directly. The list is rebuilt on bind, after the clear button, and whenever an EventBus
 * command about favorites, deleting or renaming arrives while the fragment is started. Row taps
 * and the more button do nothing here; they post EventBus commands that carry the chosen file for
 * another subscriber to handle.
 */
package com.taldaria.pdfreader.pdfviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The favorite files, listed as the Recent tab lists its files, in the order they were marked;
 * EmptyStateFragment with status 1 when there are none.
 */
public class FavoritesFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView clearButton;
    private View emptyContainer;
    private FileAdapter adapter;

    /**
     * This list is final and refilled in place, so the adapter and the click handlers always index
     * the same list that reloadData fills.
     */
    private final ArrayList<PdfEntityModel> files = new ArrayList<>();

    /**
     * Both formats are applied to the same file date: day/month/year for the date column and
     * 24-hour time for the time column.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override protected int getLayoutId() { return R.layout.fragment_favorite; }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState, View view) {
        recyclerView = view.findViewById(R.id.favorite_list);
        clearButton = view.findViewById(R.id.clear_favorite_button);
        emptyContainer = view.findViewById(R.id.favorite_empty_container);
        // The fragment itself is the listener, and onClick tells this button apart by identity.
        clearButton.setOnClickListener(this);

        // Reverse layout, as in the Recent tab: the latest favorite shows first.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter();
        recyclerView.setAdapter(adapter);

        // The placeholder is attached once, here. reloadData only switches its container's
        // visibility, so it shows exactly when the list is empty.
        EmptyStateFragment empty = new EmptyStateFragment();
        Bundle args = new Bundle();
        args.putInt("STATUS", 1);
        empty.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.favorite_empty_container, empty).commit();
    }

    @Override
    protected void bindData(@Nullable Bundle savedInstanceState) {
        reloadData();
    }

    /**
     * Rebuilds the list from the stored favorite paths and the loaded library.
     */
    public void reloadData() {
        // Returns early when the views are not set up yet, because every step below uses the
        // adapter, the empty container or the button.
        if (adapter == null) {
            return;
        }
        // Files from allPdfs are put after those from recentPdfs, so when both hold the same path
        // the allPdfs object is the one shown.
        HashMap<String, PdfEntityModel> byPath = new HashMap<>();
        for (PdfEntityModel pdf : PdfFileHelper.recentPdfs) {
            byPath.put(pdf.getPath(), pdf);
        }
        for (PdfEntityModel pdf : PdfFileHelper.allPdfs) {
            byPath.put(pdf.getPath(), pdf);
        }
        files.clear();
        // Favorite paths keep their stored order. A path with no loaded file is skipped here but
        // stays in the store.
        for (String path : FavoritesStore.getFavoriteList(context)) {
            PdfEntityModel pdf = byPath.get(path);
            if (pdf != null) {
                pdf.setFavorite(1);
                files.add(pdf);
            }
        }
        // This is a full refresh because the list is rebuilt from scratch. For example, when no
        // path matches, files stays empty, so the placeholder shows and the clear button hides.
        adapter.notifyDataSetChanged();
        emptyContainer.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // The store is emptied first, so the reloadData call at the end finds no paths and
            // shows the empty state. The posted event tells other subscribers that all favorites
            // were cleared.
            FavoritesStore.saveFavorites(context, new ArrayList<String>());
            for (PdfEntityModel pdf : PdfFileHelper.recentPdfs) {
                pdf.setFavorite(0);
            }
            EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_CLEAR_ALL_FAVORITE));
            reloadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registering an object twice makes EventBus throw, so this check keeps repeated
            // onStart calls harmless. Events reach this fragment only between onStart and onStop.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Subscribe
    public void getEventBus(EventBusEntity eventBusEntity) {
        // Any other command is ignored. Each listed command may change which favorites exist or
        // how they are named, so the list is rebuilt.
        switch (eventBusEntity.getCommand()) {
            case EventBusEntity.ON_LOAD_DATA_FAVORITE:
            case EventBusEntity.ON_LOAD_DATA_FAVORITE_HOME:
            case EventBusEntity.ON_DELETE_FILE_PDF:
            case EventBusEntity.ON_RENAME_FILE_PDF:
                reloadData();
                break;
        }
    }

    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

        @Override public int getItemCount() {
            return files.size();
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_recent_file, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            PdfEntityModel file = files.get(position);
            holder.nameView.setText(file.getName());
            holder.dateView.setText(dateFormat.format(file.getDate()));
            holder.timeView.setText(timeFormat.format(file.getDate()));
            holder.sizeView.setText(PdfFileHelper.formatFileSize(context, file.getSize()));
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView, dateView, timeView, sizeView;

            public FileViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txtFileName);
                dateView = itemView.findViewById(R.id.txtCreateDate);
                timeView = itemView.findViewById(R.id.txtCreateTime);
                sizeView = itemView.findViewById(R.id.txtFileSize);
                ImageView moreButton = itemView.findViewById(R.id.btnMore);

                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // getAdapterPosition returns NO_POSITION (-1) while a row is being removed
                        // or rebound, and files may have been cleared since binding. The range
                        // check drops such taps instead of indexing out of bounds.
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < files.size()) {
                            EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_CHOOSE_FILE_PDF, files.get(pos)));
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < files.size()) {
                            EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_OPEN_FILE_PDF, files.get(pos)));
                        }
                    }
                });
            }
        }
    }
}

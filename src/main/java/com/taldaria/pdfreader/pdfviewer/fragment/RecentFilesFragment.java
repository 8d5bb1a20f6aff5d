/*
 * Lists recently opened PDFs from the shared PdfFileHelper.recentPdfs list, which the adapter
 * reads directly through the files field. refreshList re-points that field and toggles the empty
 * layout and clear button; it runs on view creation and on each "ON_LOAD_DATA_RECENT" event. The
 * clear button first removes rows one by one with a fade, then clears the shared list and the
 * stored recent paths. Tapping a row or its more button posts an open or choose event carrying
 * that file, and renames update the matching row in place.
 */
package com.taldaria.pdfreader.pdfviewer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class RecentFilesFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView clearButton;
    private LinearLayout emptyLayout;
    private FileAdapter adapter;

    private ArrayList<PdfEntityModel> files = new ArrayList<>();

    /**
     * Used only from onBindViewHolder on the main thread; SimpleDateFormat instances are not
     * thread-safe.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void bindData(@Nullable Bundle savedInstanceState) {
        refreshList();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState, View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty_recent);
        clearButton = (TextView) view.findViewById(R.id.clear_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        clearButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new FileAdapter();
        recyclerView.setAdapter(adapter);

        // The custom animator is installed only if stored recent paths exist when the view is
        // built; otherwise the default animator is used.
        int recentCount = FavoritesStore.getRecentList(context).size();
        if (recentCount > 0) {
            // Fades items out, faster the more entries are stored
            recyclerView.setItemAnimator(new DefaultItemAnimator() {
                @Override public boolean animateRemove(RecyclerView.ViewHolder holder) {
                    holder.itemView.clearAnimation();
                    holder.itemView.animate()
                            .alpha(0.0f)
                            .setInterpolator(new AccelerateInterpolator(2.0f))
                            .setDuration(300 / FavoritesStore.getRecentList(context).size())
                            .start();
                    // False tells the animator that no later call to runPendingAnimations is
                    // requested.
                    return false;
                }
            });
        }

    }

    @Override protected int getLayoutId() { return R.layout.fragment_recent_file; }
    /**
     * The removal animation starts at once and finishes within 300 ms. The shared list and stored
     * recent paths are cleared after 350 ms, once that animation has run.
     */
    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    PdfFileHelper.recentPdfs.clear();
                    FavoritesStore.saveRecentList(context, new ArrayList<String>());
                    // refreshList then finds the shared list empty, shows the empty layout and
                    // hides the clear button.
                    refreshList();
                }
            }, 350);
            adapter.removeAll();
        }
    }

    private void refreshList() {
        // Assigns the reference, not a copy, so later removals through the adapter change
        // PdfFileHelper.recentPdfs too.
        files = PdfFileHelper.recentPdfs;
        // Both branches redraw every row, since the shared list may have been replaced, emptied or
        // refilled since the last draw.
        if (files.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the fragment's files field at each call, so it follows whatever list refreshList last
     * assigned.
     */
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
            // Concatenating with "" turns the formatted size into a String for setText.
            holder.sizeView.setText("" + PdfFileHelper.formatFileSize(context, file.getSize()));
        }

        // Removes the items one at a time, spread over 300 ms
        public void removeAll() {
            // Total is fixed before posting, and each runnable removes index 0 and its row; for
            // example, 4 rows are removed at 0, 75, 150 and 225 ms. Integer division makes every
            // delay 0 once there are more than 300 rows.
            int total = files.size();
            if (total > 0) {
                for (int i = 0; i < total; i++) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            // Skips the removal if the list is already empty when the runnable
                            // fires.
                            if (files.size() > 0) {
                                files.remove(0);
                                notifyItemRemoved(0);
                            }
                        }
                    }, 300 / total * i);
                }
            }
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView dateView;
            private TextView timeView;
            private TextView sizeView;
            private ImageView moreButton;

            public FileViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txtFileName);
                dateView = (TextView) itemView.findViewById(R.id.txtCreateDate);
                timeView = (TextView) itemView.findViewById(R.id.txtCreateTime);
                sizeView = (TextView) itemView.findViewById(R.id.txtFileSize);
                moreButton = (ImageView) itemView.findViewById(R.id.btnMore);

                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // getAdapterPosition returns -1 while a row is being removed, so the range
                        // check drops taps on rows that are going away.
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < files.size()) {
                            // Posts the file for other subscribers; this fragment does not handle
                            // "ON_CHOOSE_FILE_PDF" itself.
                            EventBus.getDefault().post(new EventBusEntity("ON_CHOOSE_FILE_PDF", files.get(pos)));
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < files.size()) {
                            EventBus.getDefault().post(new EventBusEntity("ON_OPEN_FILE_PDF", files.get(pos)));
                        }
                    }
                });
            }
        }

        public void replaceFile(PdfEntityModel oldModel, PdfEntityModel newModel) {
            int index = -1;
            // Matches by path and stops at the first hit, so only one row is replaced if a path
            // appears twice.
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getPath().equals(oldModel.getPath())) {
                    index = i;
                    break;
                }
            }
            // The renamed file is not in the recent list
            if (index == -1) {
                return;
            }
            files.set(index, newModel);
            // Writes this list back to the shared field so the rename is kept when the next
            // refreshList re-reads it.
            PdfFileHelper.recentPdfs = files;
            notifyItemChanged(index);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Subscribed only between onStart and onStop; the isRegistered check avoids EventBus's
            // exception for registering twice.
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
        // Other commands are ignored; "ON_LOAD_DATA_RECENT" re-reads the shared list, while a
        // rename only swaps the one matching row.
        switch (eventBusEntity.getCommand()) {
            case "ON_LOAD_DATA_RECENT":
                refreshList();
                break;
            case "ON_RENAME_FILE_PDF":
                adapter.replaceFile(eventBusEntity.getOldPdfEntityModel(), eventBusEntity.getNewPdfEntityModel());
                break;
        }
    }
}

/*
 * Shows page bitmaps, one row per entry in pages; a null entry is drawn as a spinning progress row
 * instead of a page. In navigation mode a tap only reports the page position to the listener. With
 * navigation mode off, a tap toggles the page in selectedPages, which is kept sorted so
 * containsPage can binary-search it when rows are rebound. Glide loads each bitmap into its
 * thumbnail view, and addPage, notifyPageRemoved and setPages change the content of the list given
 * at construction.
 */
package com.taldaria.pdfreader.pdfviewer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;

import java.util.ArrayList;
import java.util.Collections;

public class PageThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	/**
	 * Shared with the caller: addPage and setPages change this same list object, so the caller's
	 * list sees every change.
	 */
	private ArrayList<Bitmap> pages;

	/**
	 * True means taps only report the page; false turns on selection styling and toggling.
	 */
	private boolean navigationMode = true;

	/**
	 * Zero-based page positions, put back in ascending order after each toggle.
	 */
	private ArrayList<Integer> selectedPages = new ArrayList<>();

	private PageSelectionListener listener;

	public PageThumbnailAdapter(Context context, ArrayList<Bitmap> pages) {
		this.context = context;
		this.pages = pages;
	}

	/**
	 * Binary search gives a correct answer only on a list sorted in ascending order. A hit returns
	 * an index of 0 or more, and a miss returns a negative insertion point: searching 2 in [0, 3]
	 * gives -2, so false.
	 */
	public static boolean containsPage(ArrayList pages, Integer pageNo) {
		return Collections.binarySearch(pages, pageNo) >= 0;
	}

	@Override
	public int getItemCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public int getItemViewType(int index) {
		// A null slot gets type 1, the progress row, and any bitmap gets type 0, a page row.
		return (pages.get(index) == null) ? (1) : (0);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PageViewHolder) {
			PageViewHolder pageHolder = (PageViewHolder) holder;
			Glide.with(context).load(pages.get(position)).into(pageHolder.thumbnail);
			// Labels are one-based, so position 0 shows 1.
			pageHolder.pageNumberView.setText((position + 1) + "");
            // Selection styling is applied only when navigation mode is off; in navigation mode
            // the views keep whatever styling they already had.
            if (!navigationMode) {
                if (PageThumbnailAdapter.containsPage(selectedPages, position)) {
                    pageHolder.checkIcon.setVisibility(View.VISIBLE);
                    pageHolder.pageNumberView.setBackground(context.getResources().getDrawable(R.drawable.shape_choosepage));
                    pageHolder.pageNumberView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    pageHolder.checkIcon.setVisibility(View.GONE);
                    pageHolder.pageNumberView.setBackground(context.getResources().getDrawable(R.drawable.shape_white_stroke_purple_8r));
                    pageHolder.pageNumberView.setTextColor(context.getResources().getColor(R.color.background_bar));
                }
            }
		} else if (holder instanceof ProgressViewHolder) {
			ProgressBar progressBar = ((ProgressViewHolder)holder).progressBar;
			progressBar.setIndeterminate(true);
		}

	}

	public interface PageSelectionListener {
		void onSelectedPagesChanged(ArrayList<Integer> pages);
		void onClickPage(int position);
	}

	public void notifyPageRemoved() {
		// The index passed is the current size. Once the last bitmap has been taken off, that
		// equals its former position: 5 pages down to 4 notifies position 4.
		notifyItemRemoved(pages.size());
	}

	public void addPage(Bitmap bitmap) {
		// No notify call is made here, so the new row appears only after a later notify or a full
		// refresh.
		pages.add(bitmap);
	}

	public void setListener(PageSelectionListener listener) {
		this.listener = listener;
	}

	public void setPages(ArrayList<Bitmap> pages) {
		this.pages.clear();
		this.pages.addAll(pages);
		notifyDataSetChanged();
	}

	public void setNavigationMode(boolean navigationMode) {
		this.navigationMode = navigationMode;
	}

	public class ProgressViewHolder extends RecyclerView.ViewHolder{

		ProgressBar  progressBar;

		public ProgressViewHolder(View itemView) {
			super(itemView);

			progressBar = itemView.findViewById(R.id.progress);
		}
	}

	public class PageViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView pageNumberView;
		private ImageView checkIcon;

		public PageViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.page_thumbnail);
			pageNumberView = itemView.findViewById(R.id.page_number);
			checkIcon = itemView.findViewById(R.id.page_check_icon);

			// Sizes the check overlay one pixel larger than the first page's bitmap in each
			// direction, so pages must hold a non-null bitmap at index 0 when a page row is
			// created.
			checkIcon.getLayoutParams().height = pages.get(0).getHeight()+1;
			checkIcon.getLayoutParams().width = pages.get(0).getWidth()+1;

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();

					if (!navigationMode) {
					        if (checkIcon.getVisibility() == View.GONE) {
                            checkIcon.setVisibility(View.VISIBLE);
                            pageNumberView.setBackground(context.getResources().getDrawable(R.drawable.shape_choosepage));
                            pageNumberView.setTextColor(context.getResources().getColor(R.color.white));
                            // The toggle reads its state from the icon's visibility, so the icon
                            // and selectedPages have to agree; binding keeps them in step while
                            // selection mode is on.
                            selectedPages.add(position);
                        } else {
                            checkIcon.setVisibility(View.GONE);
                            pageNumberView.setBackground(context.getResources().getDrawable(R.drawable.shape_white_stroke_purple_8r));
                            pageNumberView.setTextColor(context.getResources().getColor(R.color.background_bar));
                            // The cast picks remove(Object), which removes the value; remove(int)
                            // would drop the entry at that index instead.
                            selectedPages.remove((Integer) position);
                        }

                        // Sorting restores the order that containsPage's binary search relies on.
                        // The listener receives the same list object, not a copy.
                        Collections.sort(selectedPages);
                        listener.onSelectedPagesChanged(selectedPages);
					}
					// Called on every tap in either mode, after any selection change, so the
					// listener must be set before the first tap.
					listener.onClickPage(position);
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Type values match getItemViewType: 0 for a page row, 1 for a progress row.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page, parent, false);
			return new PageThumbnailAdapter.PageViewHolder(view);
		}
		else if(viewType == 1){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progress_view, parent, false);
			return new PageThumbnailAdapter.ProgressViewHolder(view);
		}
		else {
			return null;
		}

	}
}

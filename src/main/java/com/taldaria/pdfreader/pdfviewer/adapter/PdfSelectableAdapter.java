/*
 * Lists PDF entries with their name, date, time and size, and lets taps select them: many at once,
 * or one at a time when allowMultiple is off. The selection lives in selectedFiles. Binding shows
 * a row as selected when any entry there has the same path. A tap flips the row according to its
 * check icon and then hands the whole list to the SelectionListener. setSelectedFiles and
 * clearSelection change the selection from outside and redraw every row.
 */
package com.taldaria.pdfreader.pdfviewer.adapter;

import static com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper.formatFileSize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PdfSelectableAdapter extends RecyclerView.Adapter<PdfSelectableAdapter.SelectableViewHolder>{

	private Context context;
	private ArrayList<PdfEntityModel> files;
	private SelectionListener listener;

	private ArrayList<PdfEntityModel> selectedFiles = new ArrayList<>();

	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private boolean allowMultiple = true;
	/**
	 * Adapter position of the last tap in single-selection mode, used to redraw that row when its
	 * selection is cleared; it is -1 before any such tap.
	 */
	private int selectedPosition = -1;

	public PdfSelectableAdapter(Context context, ArrayList<PdfEntityModel> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public void onBindViewHolder(SelectableViewHolder holder, int position) {
		PdfEntityModel model = files.get(position);

		holder.nameView.setText(model.getName());
		holder.dateView.setText(dateFormat.format(Long.valueOf(model.getDate())));
		holder.timeView.setText(timeFormat.format(Long.valueOf(model.getDate())));
		holder.sizeView.setText(formatFileSize(context, model.getSize()) + "");

		boolean isContained = false;
		// Compares paths, so a different object for the same file still counts as selected.
		for(PdfEntityModel f: selectedFiles){
			if(f.getPath().equals(model.getPath())){
				isContained = true;
			}
		}
		if(isContained){
			holder.checkIcon.setVisibility(View.VISIBLE);
			Glide.with(context).load(R.drawable.ic_selected).into(holder.thumbnailView);
		}else{
			holder.checkIcon.setVisibility(View.GONE);
			Glide.with(context).load(R.drawable.ic_unselect).into(holder.thumbnailView);
		}

	}

	public void setFiles(ArrayList<PdfEntityModel> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	public void setAllowMultiple(boolean allowMultiple) {
		this.allowMultiple = allowMultiple;
	}

	public class SelectableViewHolder extends RecyclerView.ViewHolder {
		private TextView nameView;
		private TextView dateView;
		private TextView timeView;
		private TextView sizeView;

		private ImageView checkIcon;
		private ImageView thumbnailView;


		public SelectableViewHolder(View itemView) {
			super(itemView);

			checkIcon = itemView.findViewById(R.id.check_icon);
			nameView = itemView.findViewById(R.id.selectable_name);
			dateView = itemView.findViewById(R.id.date);
			timeView = itemView.findViewById(R.id.time);
			sizeView = itemView.findViewById(R.id.selectable_size);
			thumbnailView = itemView.findViewById(R.id.selectable_thumbnail);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();

					// In single mode the list is cleared first and the row is toggled below.
					// Tapping the selected row again therefore leaves nothing selected: the list
					// empties, the row's icon is still visible, and the else branch hides it.
					if (!allowMultiple) {
						if (selectedFiles.size() > 0) {
							selectedFiles.clear();
							// Redraws the previously selected row, which now binds as unselected.
							notifyItemChanged(selectedPosition);
						}
						selectedPosition = position;
					}

					if (checkIcon.getVisibility() == View.GONE) {
						checkIcon.setVisibility(View.VISIBLE);
						Glide.with(context).load(R.drawable.ic_selected).into(thumbnailView);
						// Added by object; removal below uses the list's equals-based remove,
						// while binding matches by path.
						selectedFiles.add(files.get(position));
					} else {
						checkIcon.setVisibility(View.GONE);
						Glide.with(context).load(R.drawable.ic_unselect).into(thumbnailView);
						selectedFiles.remove(files.get(position));
					}

					// The listener gets selectedFiles itself, not a copy, and must be set before
					// the first tap.
					listener.onSelectionChanged(selectedFiles);
				}
			});
		}
	}

	public interface SelectionListener {
		void onSelectionChanged(ArrayList<PdfEntityModel> files);
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void setSelectedFiles(ArrayList<PdfEntityModel> selectedFiles) {
		// The adapter adopts the caller's list object, so later taps add to it and remove from it.
		this.selectedFiles = selectedFiles;
		notifyDataSetChanged();
	}

	public void clearSelection() {
		// Clears in place, so a list passed to setSelectedFiles is emptied as well.
		selectedFiles.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	@Override
	public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_selectable_file, parent, false);
		return new PdfSelectableAdapter.SelectableViewHolder(view);
	}
}

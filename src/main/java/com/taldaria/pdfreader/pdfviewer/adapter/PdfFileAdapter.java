/*
 * Shows PDF entries with their name, size, first-page thumbnail and favorite marker, and turns
 * taps into EventBus events that carry the tapped model. Thumbnails come from the shared
 * thumbnails list of PdfFileHelper, indexed in step with files; rows past its end render the first
 * page during binding. While thumbnailsEnabled is false, binding skips the thumbnail and the view
 * keeps its previous image. updateFavorite and resetFavorites clear the flag while their
 * background work runs and set it back in onPostExecute. Rows are found by comparing file paths,
 * not by object identity.
 */
package com.taldaria.pdfreader.pdfviewer.adapter;

import static com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper.formatFileSize;
import static com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper.renderFirstPageThumbnail;
import static com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PdfFileAdapter extends RecyclerView.Adapter<PdfFileAdapter.PdfFileViewHolder> {

	private boolean thumbnailsEnabled = true;

	private Context context;
	private ArrayList<PdfEntityModel> files;

	public PdfFileAdapter(Context context, ArrayList<PdfEntityModel> files) {
		this.context = context;
		this.files = files;
	}

	public void clearFiles() {
		files.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(PdfFileViewHolder holder, int position) {
		PdfEntityModel model = files.get(position);
		holder.nameView.setText(model.getName());
		holder.sizeView.setText(formatFileSize(context, model.getSize()) + "");
		if (thumbnailsEnabled) {
			// A cached bitmap exists only for indexes below thumbnails.size(). With 3 cached,
			// position 2 uses the cache and position 3 renders.
			if (position < thumbnails.size()) {
				Bitmap bitmap = thumbnails.get(position);
				Glide.with(context).load(bitmap).into(holder.thumbnail);
			} else {
				// Rendering runs on the thread that binds the row.
				Bitmap bitmap = renderFirstPageThumbnail(context, new File(model.getPath()));
				Glide.with(context).load(bitmap).into(holder.thumbnail);
			}
		}
		// Favorite is stored as an int; only 1 shows the marker, and any other value hides it.
		if(model.getFavorite() == 1) {
			holder.favoriteIcon.setVisibility(View.VISIBLE);
		}else{
			holder.favoriteIcon.setVisibility(View.GONE);
		}
	}

	public void removeFile(PdfEntityModel model) {
		int position = -1;
		// Matches by path; the first match wins.
		for(int i= 0; i<files.size(); i++){
			if(files.get(i).getPath().equals(model.getPath())){
				position = i;
				break;
			}
		}
		files.remove(position);
		// Removes the same index from thumbnails to keep it aligned with files.
		// Rows past its end have none.
		if (position < thumbnails.size()) {
			thumbnails.remove(position);
		}
		notifyDataSetChanged();
	}

	public void updateFavorite(PdfEntityModel model, int isFavorite) {
		thumbnailsEnabled = false;
		// A one-element array lets the anonymous task write the index that onPostExecute later
		// reads.
		final int[] position = {-1};
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				// The search and the favorite update run off the main thread; the row is refreshed
				// only in onPostExecute, on the main thread.
				for(int i=0; i<files.size(); i++) {
					if (files.get(i).getPath().equals(model.getPath())) {
						position[0] = i;
						break;
					}
				}
				if(position[0] != -1){
					files.get(position[0]).setFavorite(isFavorite);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				thumbnailsEnabled = true;
				// Nothing is refreshed or posted when no path matched.
				if(position[0] != -1){
					notifyItemChanged(position[0]);
					// Posted only after a match, once the row has been refreshed.
					EventBus.getDefault().post(new EventBusEntity("ON_CLOSE_CHOOSE_FILE_VIEW"));
				}
			}
		}.execute();
	}

	public void replaceFile(PdfEntityModel fileOld, PdfEntityModel fileNew) {
		thumbnailsEnabled = false;
		int position = -1;
		for(int i=0; i<files.size(); i++){
			if(files.get(i).getPath().equals(fileOld.getPath())){
				position = i;
				break;
			}
		}
		// A file outside this list (opened from another app, say) leaves it as it is.
		if (position == -1) {
			thumbnailsEnabled = true;
			return;
		}
		// The new model takes the old one's slot, so the row keeps both its position and its
		// cached thumbnail index.
		files.set(position, fileNew);
		notifyItemChanged(position);
		thumbnailsEnabled = true;
	}

	public void addFiles(ArrayList<PdfEntityModel> pdfFiles) {
		// Appended entries have a cached thumbnail only if thumbnails already reaches their index;
		// the others are rendered at bind.
		files.addAll(pdfFiles);
		notifyDataSetChanged();
	}

	public void resetFavorites() {
		thumbnailsEnabled = false;
		final int[] position = {-1};
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				for(int i=0; i<files.size(); i++) {
					// Every entry gets 0, so all favorite markers are hidden on the full refresh
					// that follows.
					files.get(i).setFavorite(0);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				notifyDataSetChanged();
				thumbnailsEnabled = true;
			}
		}.execute();
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	public class PdfFileViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView nameView;
		private TextView sizeView;
		private ImageView chooseButton, favoriteIcon;

		public PdfFileViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.thumbnail);
			nameView = itemView.findViewById(R.id.name);
			sizeView = itemView.findViewById(R.id.size);
			chooseButton = itemView.findViewById(R.id.choose_button);
			favoriteIcon = itemView.findViewById(R.id.isFavorite);

			// Clips the thumbnail to the view's outline, so the image follows the outline of its
			// background shape.
			thumbnail.setClipToOutline(true);

			chooseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();
					// getAdapterPosition gives the row's current index into files at the time of
					// the tap.
					EventBus.getDefault().post(new EventBusEntity("ON_CHOOSE_FILE_PDF", files.get(position)));
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					int position = getAdapterPosition();
					// The open event carries the same model the choose event would; only the tag
					// string differs.
					EventBus.getDefault().post(new EventBusEntity("ON_OPEN_FILE_PDF", files.get(position)));
				}
			});
		}
	}

	@Override
	public PdfFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_pdf_file, parent, false);
		return new PdfFileViewHolder(view);
	}
}

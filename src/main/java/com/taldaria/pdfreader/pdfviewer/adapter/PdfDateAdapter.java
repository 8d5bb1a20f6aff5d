/*
 * Lists PDF entries with their name, date, time and formatted size, one row per PdfEntityModel in
 * files. The delete button hands the row's model to the DateItemListener and then tells the
 * RecyclerView that the row is gone. setFiles swaps in a new list and redraws every row.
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

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PdfDateAdapter extends RecyclerView.Adapter<PdfDateAdapter.DateViewHolder> {

	private Context context;
	private ArrayList<PdfEntityModel> files;

	private DateItemListener listener;

	/**
	 * Both formats read the same date value as a millisecond count. One shows the day and the
	 * other the hour and minute, both in the device's default time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public PdfDateAdapter(Context context, ArrayList<PdfEntityModel> files) {
		this.context = context;
		this.files = files;
	}

	public class DateViewHolder extends RecyclerView.ViewHolder {
		private TextView nameView;
		private TextView dateView;
		private TextView timeView;
		private TextView sizeView;

		private ImageView deleteButton;

		public DateViewHolder(View itemView) {
			super(itemView);

			nameView = itemView.findViewById(R.id.date_file_name);
			dateView = itemView.findViewById(R.id.date_file_date);
			timeView = itemView.findViewById(R.id.date_file_time);
			sizeView = itemView.findViewById(R.id.date_file_size);
			deleteButton = itemView.findViewById(R.id.button_delete);

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();
					// files is not changed here. The model goes to the listener, and the row is
					// then announced as removed at the same adapter position. The listener must be
					// set before any delete click.
					listener.onDeleteClick(files.get(position));
					notifyItemRemoved(position);
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(DateViewHolder holder, int position) {
		PdfEntityModel model = files.get(position);
		holder.nameView.setText(model.getName());
		holder.dateView.setText(dateFormat.format(Long.valueOf(model.getDate())));
		holder.timeView.setText(timeFormat.format(Long.valueOf(model.getDate())));
		// Appending an empty string turns the helper's result into text for setText.
		holder.sizeView.setText(formatFileSize(context, model.getSize()) + "");
	}

	public void setFiles(ArrayList<PdfEntityModel> files) {
		// Keeps the given list object rather than copying it.
		this.files = files;
		notifyDataSetChanged();
	}

	public interface DateItemListener {
		void onDeleteClick(PdfEntityModel pdfFileModel);
	}

	public void setListener(DateItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	@Override
	public PdfDateAdapter.DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_date_file, parent, false);
		return new PdfDateAdapter.DateViewHolder(view);
	}
}

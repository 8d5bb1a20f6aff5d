/*
 * Keeps an ordered list of image file paths, shows them as a three-column grid of fixed-size
 * thumbnails, and turns them into one PDF on request. The pick and add buttons start an image
 * chooser through the hosting MainActivity, and addImages appends paths to the list. Removing a
 * thumbnail or hiding the panel edits the same list the adapter reads. Converting runs
 * PdfOperations.imagesToPdf on a worker thread, which reports through a ResultCallback into a
 * ToolCompleteDialog. Once that dialog is confirmed or closed, a reload event goes on the
 * EventBus, the panel slides out and the ConvertCompleteListener is told.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.activity.MainActivity;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.util.BitmapScaler;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.util.PdfOperations;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ConvertFromImageToPDFView extends RelativeLayout implements View.OnClickListener {

    /**
     * Must be a MainActivity, because the pick and add buttons cast it to start the chooser.
     */
    private Context context;
    private ImageAdapter adapter;
    /**
     * The single list behind the grid: the adapter counts and binds from it, remove buttons and
     * hideWithAnimation change it, and the conversion reads it on a worker thread.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;

    private ImageView pickButton, closeButton;
    private TextView convertButton;
    private NestedScrollView scrollView;
    private CardView cardAddButton;

    /**
     * Pixel size of every thumbnail cell, computed once in initViews and applied to each bound
     * holder.
     */
    int itemWidth, itemHeight;
    /**
     * Must be set before a conversion's dialog is confirmed or closed, because both paths call
     * onFinished on it without a null check.
     */
    private ConvertCompleteListener listener;

    public ConvertFromImageToPDFView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ConvertFromImageToPDFView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    private void initViews()
    {
        final LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.view_convert_image_to_pdf,this,true);

        RelativeLayout clRoot = v.findViewById(R.id.images_to_pdf_root);
        ImageView ivIcon = v.findViewById(R.id.images_to_pdf_icon);
        closeButton = v.findViewById(R.id.images_to_pdf_close);
        TextView tvFileName = v.findViewById(R.id.images_to_pdf_title);

        emptyLayout = v.findViewById(R.id.images_to_pdf_empty);
        pickButton = v.findViewById(R.id.images_to_pdf_pick);
        scrollView = v.findViewById(R.id.images_to_pdf_scroll);
        convertButton = v.findViewById(R.id.images_to_pdf_convert);
        cardAddButton = v.findViewById(R.id.images_to_pdf_add_card);
        recyclerView = v.findViewById(R.id.images_to_pdf_list);

        // One listener serves all four buttons, and onClick tells them apart by reference.
        closeButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        cardAddButton.setOnClickListener(this);

        // three columns, each item in a portrait page ratio
        int width = (int)((ScreenUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen._64sdp)) / 3.0F);
        this.itemWidth = width;
        // Example: with a 1080 px screen and a 168 px dimension, each cell is (1080 - 168) / 3 =
        // 304 px wide and 304 * 1.42 = 431.68, truncated to 431 px tall.
        this.itemHeight = (int)(itemWidth * 1.42);

        adapter = new ImageAdapter();
        // Three vertical spans, matching the division by three used for the cell width.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(adapter);
    }

    public void hideWithAnimation()
    {
        // Slides out across the full screen width in 300 ms, and the panel's state is reset only
        // once the slide ends.
        ViewAnimator2.slideOutRight(this, ScreenUtils.getScreenWidth(context), 300L, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Clearing here means a reopened panel starts empty, with the empty layout shown
                // and no convert button.
                imagePaths.clear();
                emptyLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                convertButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();

                // show checks for GONE, not INVISIBLE, before it slides the panel back in.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void addImages(ArrayList<String> images)
    {
        // Appends, so duplicate paths are kept in order. An empty argument leaves the list as it
        // was and only reapplies the visibility state.
        imagePaths.addAll(images);
        if(imagePaths.size() > 0){
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            convertButton.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            convertButton.setVisibility(View.GONE);
        }
        // A full refresh rather than a range insert, so every cell is rebound and its file decoded
        // again.
        adapter.notifyDataSetChanged();
    }

    // MainActivity closes the panel by this name.
    public void hide()
    {
        hideWithAnimation();
    }

    public boolean isShowing()
    {
        // Also true while the slide-out is still running, because visibility drops to GONE only
        // when it ends.
        return getVisibility() == View.VISIBLE;
    }

    public void show()
    {
        // Only a fully hidden panel animates in, so calling show while it is visible or INVISIBLE
        // does nothing.
        if(getVisibility()==View.GONE){
            ViewAnimator2.slideInFromRight(this, ScreenUtils.getScreenWidth(context), 300L, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible when the slide starts so the movement is seen; isShowing
                    // returns true from this point.
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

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

        // A click from any view other than these four buttons falls through every branch and does
        // nothing.
        if(v == closeButton)
        {
            hideWithAnimation();

        }
        else if(v == pickButton)
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            // Multiple selection is requested only on API 18 and above; older systems get a
            // single-pick request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // Because the chooser is started from the activity, its result goes to the activity's
            // onActivityResult under request code 10004, not to this view.
            intent.setAction(Intent.ACTION_GET_CONTENT);
            ((MainActivity)context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10004);

        }
        else if(v == cardAddButton)
        {
            // Sends the same chooser request as the pick button, so adding from the grid behaves
            // like the first pick.
            Intent intent = new Intent();
            intent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            intent.setAction(Intent.ACTION_GET_CONTENT);
            ((MainActivity)context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10004);
        }
        else if(v == convertButton)
        {
            // Not cancelable, so the user cannot dismiss it while the conversion runs.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);

            // Built before the task starts so the callback can store its result in it before it is
            // shown.
            ToolCompleteDialog dialog = new ToolCompleteDialog(context);
            dialog.setListener(new ToolCompleteDialog.CompletionListener() {
                @Override
                public void onConfirm() {
                    // The reload event is posted before hiding, on both the confirm and close
                    // paths.
                    EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                    hideWithAnimation();

                    if(dialog.shouldOpenFile())
                    {
                        // open the newest PDF, which is the one just created
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventBusEntity("ON_OPEN_FILE_PDF", PdfFileHelper.allPdfs.get(PdfFileHelper.allPdfs.size()-1)));
                            }
                        }, 300L);
                    }

                    listener.onFinished();
                }

                @Override
                public void onClose() {
                    EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                    hideWithAnimation();

                    listener.onFinished();
                }
            });

            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean success, String path) {
                    String msg;
                    // On failure the message joins an error string and a failed string; the action
                    // label and the last argument are the same on both paths.
                    if(success == true)
                    {
                        msg = context.getResources().getString(R.string.images_to_pdf_success);
                    }
                    else
                    {
                        msg = context.getResources().getString(R.string.images_to_pdf_error) + " " + context.getResources().getString(R.string.images_to_pdf_failed);
                    }

                    dialog.setResult(msg, success, context.getString(R.string.images_to_pdf_action), 2);
                }
            };


            // doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on
            // the main thread, so the progress dialog is shown and dismissed only there.
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    progressDialog.setMessage(getResources().getString(R.string.images_to_pdf_progress));
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    // onPostExecute shows the dialog after this returns, so updateViews displays
                    // whatever result the callback stored by then.
                    PdfOperations.imagesToPdf(context, callback, imagePaths);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Guarded so a dialog that is no longer showing is not dismissed.
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }


                    // After a 500 ms pause, refreshes the dialog from its stored result and then
                    // shows it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.updateViews();
                            dialog.show();
                        }
                    }, 500L);

                }
            }.execute();
        }

    }

    public void setListener(ConvertCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Called once the completion dialog is confirmed or closed, after the panel has started
     * sliding out.
     */
    public interface ConvertCompleteListener{
        void onFinished();
    }

    /**
     * The name MainActivity implements the listener under.
     */
    public interface ImageToPDFInteface extends ConvertCompleteListener {
    }

    /**
     * An inner class, so it reads imagePaths, itemWidth and itemHeight from the enclosing view.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder>{

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_image_to_pdf, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // Decodes the file on every bind and then scales it to fit the cell box.
            Bitmap bmp = BitmapFactory.decodeFile(imagePaths.get(position));
            // The size is forced on both the image and its overlay, so every staggered cell has
            // the same height whatever the picture's shape.
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = itemHeight;
            holder.overlay.getLayoutParams().width = itemWidth;
            holder.overlay.getLayoutParams().height = itemHeight;
            holder.imageView.setImageBitmap(BitmapScaler.scaleToFit(bmp, itemWidth, itemHeight));
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder{
            private ImageView imageView, removeButton;
            private View overlay;

            public ImageViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.image_item_image);
                removeButton = itemView.findViewById(R.id.image_item_remove);
                overlay = itemView.findViewById(R.id.image_item_overlay);

                // Uses the holder's current adapter position rather than the position it was bound
                // at, because earlier removals shift later items.
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // the holder may already be removed while its animation runs
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The list is changed before notifying, so the adapter's count already
                        // matches when the removal animates.
                        imagePaths.remove(position);
                        notifyItemRemoved(position);
                        // Removing the last image returns the panel to its empty state, just as
                        // addImages does for an empty list.
                        if(imagePaths.size() == 0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            convertButton.setVisibility(View.GONE);
                        }
                    }
                });

            }
        }


    }

}

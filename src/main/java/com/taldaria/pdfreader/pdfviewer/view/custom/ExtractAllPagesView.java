/*
 * A panel that shows one PDF's details and offers close, delete and extract actions. The host
 * passes the file in through showFile and learns the outcome through an ExtractListener. Extract
 * runs PdfOperations.splitAllPages on a background task behind a progress dialog that cannot be
 * cancelled, then shows a ToolCompleteDialog. Confirming or closing that dialog posts an
 * ON_LOAD_DATA event, hides the panel and calls onExtracted. Delete fades the content, locks the
 * buttons, hides the panel after 200 ms and calls onDeleteRequested.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.util.PdfOperations;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

public class ExtractAllPagesView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private LinearLayout contentLayout;
    private ImageView closeButton, deleteButton;
    private TextView fileNameText,pageCountText, fileDateText, fileTimeText, fileSizeText, extractButton;

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private PdfEntityModel selectedFile;
    /**
     * Must be set through setListener before delete or extract is used, because both call it
     * without a null check.
     */
    private ExtractListener listener;

    public ExtractAllPagesView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ExtractAllPagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_extract_all, this);
        RelativeLayout inLayout = rootView.findViewById(R.id.extractInLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        closeButton = rootView.findViewById(R.id.extractCloseButton);
        TextView fileTitleText =  rootView.findViewById(R.id.extractTitleText);
        pageCountText = rootView.findViewById(R.id.pageCountText);
        TextView fileTextText =  rootView.findViewById(R.id.extractFileText);
        fileNameText = rootView.findViewById(R.id.extractFileNameText);
        fileDateText = rootView.findViewById(R.id.extractFileDateText);
        fileTimeText = rootView.findViewById(R.id.extractFileTimeText);
        fileSizeText = rootView.findViewById(R.id.extractFileSizeText);
        deleteButton = rootView.findViewById(R.id.deleteButton);
        extractButton = rootView.findViewById(R.id.extractButton);
        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        extractButton.setOnClickListener(this);

    }

    /**
     * Disables the view for 5000 ms, so taps during the fade and slide cannot trigger the same
     * action again. The Handler is created on the calling thread, here the main thread from
     * onClick.
     */
    private void setEnableView(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 5000);
    }

    /**
     * Unlike show, this does not check the current visibility. The view becomes GONE only when the
     * 300 ms slide ends.
     */
    public void hide() {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewAnimator2.slideOut(this, screenWidth, 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * selectedFile must be set first, because every line here reads it. A count of 0 clears the
     * line instead of showing "0"; for example, 12 gives "12 " followed by the lbl_pages text.
     * showView brings back the content that a delete may have hidden.
     */
    public void updateViews( int pageCount) {
            fileNameText.setText(selectedFile.getName());
            fileDateText.setText(dateFormat.format((selectedFile.getDate())));
            fileTimeText.setText(timeFormat.format((selectedFile.getDate())));
            fileSizeText.setText("" + PdfFileHelper.formatFileSize(context, selectedFile.getSize()));
            if(pageCount!=0){
            pageCountText.setText(pageCount+" "+context.getResources().getString(R.string.lbl_pages));
            }else {
                pageCountText.setText("");
            }
        ViewAnimator.showView(contentLayout, 50);

    }

    /**
     * The file is stored before updateViews runs, because updateViews reads only the field.
     */
    public void showFile(PdfEntityModel file, int pageCount) {
        selectedFile=file;
      updateViews(pageCount);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * This acts only when the panel is GONE, and visibility is set when the 300 ms slide starts.
     */
    public void show() {
        if (getVisibility() == GONE) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            ViewAnimator2.slideIn(this, screenWidth, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {

            hide();
        } else if (v == deleteButton) {
            // The 200 ms fade matches the 200 ms delay before hide, so the slide starts as the
            // fade ends.
            ViewAnimator.hideView(contentLayout,200);

            setEnableView(closeButton);
            setEnableView(deleteButton);
            setEnableView(extractButton);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 200);
            // The listener is told at once, before the posted hide has run.
            listener.onDeleteRequested();
        }else if(v==extractButton){
            final ProgressDialog progressDialog = new ProgressDialog(this.context);
            progressDialog.setCancelable(false);

            ToolCompleteDialog dialog = new ToolCompleteDialog(context);
            dialog.setListener(new ToolCompleteDialog.CompletionListener() {
                @Override
                public void onConfirm() {
                    // Confirm and close do the same thing, so either way out posts the reload
                    // event, hides the panel and reports the extraction.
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
            // The message depends only on success; the path argument is not used.
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean success, String path) {
                    String msg;
                    if(success){
                        msg =context.getResources().getString(R.string.protected_success);
                    }else {
                        msg= context.getResources().getString(R.string.error)+" "+
                                context.getResources().getString(R.string.msg_error_remove_pass);
                    }
                    dialog.setResult(msg,success,context.getString(R.string.lbl_extract), 1);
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
                    // The split runs on the worker thread. The dialog is shown only after it
                    // returns, in onPostExecute.
                    PdfOperations.splitAllPages(context,callback,selectedFile);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The result dialog opens 500 ms after the progress dialog is dismissed. The
                    // Handler is made in onPostExecute, so it posts to the main thread.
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

    /**
     * onExtracted is called after the result dialog is confirmed or closed, and onDeleteRequested
     * is called as soon as delete is tapped.
     */
    public interface ExtractListener {
       public void onExtracted();
       public void onDeleteRequested();
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }
}

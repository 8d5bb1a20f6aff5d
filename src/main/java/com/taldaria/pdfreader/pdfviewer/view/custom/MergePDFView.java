/*
 * Full-screen panel that gathers PDF files and merges them into one new file. show() slides it up
 * from the bottom, opens the embedded ChooseFilePdfToolView once the slide ends, and keeps the
 * chooser's result in selectedFiles, which both the list adapter and the background merge read.
 * Pressing merge with two or more files asks for a name, after which MergeNameCallback starts
 * MergeTask; the ResultCallback fills in the completion dialog, which MergeTask later shows.
 * Either way out of that dialog posts ON_LOAD_DATA on the default EventBus and hides the panel,
 * which clears the selection.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.adapter.PdfDateAdapter;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.view.dialog.AddNameFileEditDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MergePDFView extends RelativeLayout implements View.OnClickListener{

    private ImageView backButton,chooseButton;
    private LinearLayout emptyLayout;
    private RelativeLayout listLayout;
    private CardView chooseCard;
    private RecyclerView fileList;
    private ChooseFilePdfToolView chooseTool;
    private PdfDateAdapter adapter;
    private TextView mergeButton;
    /**
     * Package-visible because MergeTask reads it when the merge runs. The chooser callbacks
     * replace the list object rather than filling it in place, so the adapter is kept in step
     * through setFiles().
     */
    ArrayList<PdfEntityModel> selectedFiles = new ArrayList<>();
    /**
     * Holds the last non-empty selection seen when the chooser opened, as the same list object
     * rather than a copy, so onChooseStart() can bring it back after the selection was cleared.
     */
    private ArrayList<PdfEntityModel> backupFiles = new ArrayList<>();
    /**
     * Shared by every instance. The pattern gives two-digit day, month and year, an underscore,
     * then the hour in 24-hour form and the minute, so a default name is FileMerge followed by 11
     * characters.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy_HHmm", Locale.US);

    /**
     * Package-visible because MergeTask passes it to the merge.
     */
    Context context;
    public MergePDFView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public MergePDFView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        initView();
    }
    private void initView(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView= inflater.inflate(R.layout.merge_pdf_tool, this);
        backButton=contentView.findViewById(R.id.back_button);
        emptyLayout=contentView.findViewById(R.id.empty_layout);
        chooseButton=contentView.findViewById(R.id.choose_button);
        listLayout= contentView.findViewById(R.id.list_file_layout);
        chooseCard=contentView.findViewById(R.id.choose_card);
        fileList= contentView.findViewById(R.id.list_file);
        mergeButton= contentView.findViewById(R.id.merge);
        chooseTool= contentView.findViewById(R.id.choose_file_tool);
        backButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        chooseCard.setOnClickListener(this);
        mergeButton.setOnClickListener(this);

        // The adapter starts on the initial empty list; each later replacement of selectedFiles is
        // handed to it through setFiles().
        adapter =new PdfDateAdapter(context,selectedFiles);
        adapter.setListener(new PdfDateAdapter.DateItemListener() {
            @Override
            public void onDeleteClick(PdfEntityModel model) {
                // The row's file leaves the selection, and the chooser is given the shortened list
                // so both stay in step.
                selectedFiles.remove(model);
                chooseTool.setFilePdfSelected(selectedFiles);
            }
        });
        fileList.setLayoutManager(new LinearLayoutManager(context));
        fileList.setHasFixedSize(false);
        fileList.setAdapter(adapter);


        chooseTool.setListener(new ChooseFilePdfToolView.ChooseFilesListener() {
            @Override
            public void onChooseStart() {
                // Restore the previous selection when the chooser opens with nothing selected
                if(selectedFiles.size()==0){
                    // Example: files A and B were chosen, then hide() ran while the chooser was
                    // open and emptied the selection; the next time onChooseStart() runs,
                    // selectedFiles is empty and backupFiles still holds A and B, so both reappear
                    // in the list and in the chooser.
                    if(backupFiles.size()!=0){
                        selectedFiles=backupFiles;
                        emptyLayout.setVisibility(GONE);
                        listLayout.setVisibility(VISIBLE);
                        adapter.setFiles(selectedFiles);
                        chooseTool.setFilePdfSelected(selectedFiles);

                    }
                }else{
                    // A non-empty selection becomes the backup, sharing the same list object.
                    backupFiles=selectedFiles;
                }

            }

            @Override
            public void onFilesSelected(ArrayList<PdfEntityModel> fileChosen) {
                // The chooser's list replaces the selection, and an empty one switches back to the
                // empty layout.
                selectedFiles = fileChosen;
                if(selectedFiles.size()==0){
                    emptyLayout.setVisibility(VISIBLE);
                    listLayout.setVisibility(GONE);
                }else{
                    emptyLayout.setVisibility(GONE);
                    listLayout.setVisibility(VISIBLE);
                }
                adapter.setFiles(selectedFiles);
            }
        });


    }
    /**
     * Two-step close: while the chooser is open, only the chooser closes and the selection is
     * cleared, with the panel left up; otherwise the panel slides down by the screen height and is
     * reset once the slide ends.
     */
    public void hide() {
        if (chooseTool.isShowing()) {
            emptyLayout.setVisibility(VISIBLE);
            listLayout.setVisibility(GONE);
            chooseTool.setFilePdfSelected(new ArrayList<>());
            selectedFiles= new ArrayList<>();
            chooseTool.hide();
        } else {
            ViewAnimator2.slideOut(this, ScreenUtils.getScreenHeight(context), 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The reset runs only when the slide ends, so the list stays filled while it
                    // moves out. backupFiles is left alone, so a later opening of the chooser can
                    // restore it.
                    selectedFiles= new ArrayList<>();
                    adapter.setFiles(new ArrayList<PdfEntityModel>());
                    emptyLayout.setVisibility(VISIBLE);
                    listLayout.setVisibility(GONE);
                    chooseTool.setFilePdfSelected(new ArrayList<>());
                    setVisibility(GONE);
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
    public boolean isShowing(){
        return getVisibility() == View.VISIBLE;
    }
    /**
     * Only a GONE panel slides in. It turns visible as the slide starts, so a call while it is
     * already visible does nothing, and the chooser opens only when the slide ends.
     */
    public void show() {

        if (getVisibility()==GONE){
            ViewAnimator2.slideIn(this, ScreenUtils.getScreenHeight(context), 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    chooseTool.show();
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
    public void onClick(View view) {
            // The back button goes through hide(), so with the chooser open it closes only the
            // chooser.
            if(view==backButton){
                hide();
            }else if(view==chooseButton) {
                // The choose button and the choose card do the same thing: reopen the chooser in
                // multiple-choice mode.
                chooseTool.setIsChooseMultiple(true);
                chooseTool.show();
            }else if(view==chooseCard){
                chooseTool.setIsChooseMultiple(true);
                chooseTool.show();

            }else if(view==mergeButton){
                // Merging needs at least two files; with fewer, only a toast is shown.
                if(selectedFiles.size()>1){
                   AddNameFileEditDialog dialog = new AddNameFileEditDialog(context);
                   dialog.setName("FileMerge"+dateFormat.format(System.currentTimeMillis()));

                   // Not cancelable, so the user cannot dismiss it while the merge runs; MergeTask
                   // sets its message, shows it and dismisses it.
                   final ProgressDialog processingDlg = new ProgressDialog(context);
                   processingDlg.setCancelable(false);
                   ToolCompleteDialog completeDialog = new ToolCompleteDialog(context);
                   completeDialog.setListener(new ToolCompleteDialog.CompletionListener() {

                       @Override
                       public void onConfirm() {
                           EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                           // PdfFileHelper.allPdfs is read only when the delayed runnable runs,
                           // 300 ms after confirm, and its last entry is the one sent with
                           // ON_OPEN_FILE_PDF.
                           if(completeDialog.shouldOpenFile()) {
                               Handler handler = new Handler();
                               // Open the newest file, which is the merge result
                               handler.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       EventBus.getDefault().post(new EventBusEntity("ON_OPEN_FILE_PDF", PdfFileHelper.allPdfs.get(PdfFileHelper.allPdfs.size() - 1)));
                                   }
                               }, 300);
                           }
                           hide();
                       }

                       @Override
                       public void onClose(){
                           // Both dialog outcomes post ON_LOAD_DATA and then hide the panel, which
                           // clears the selection.
                           EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                          hide();
                       }
                   });
                   // Only fills in the completion dialog with a success or failure message. It
                   // does not show it; MergeTask does that through ShowDialogRunnable.
                   ResultCallback resultCallback = new ResultCallback() {
                       @Override
                       public void onResult(boolean success, String path) {
                           String detailMsg = "";
                           if(success) {
                               detailMsg = context.getResources().getString(R.string.merge_success_des);

                           }else{
                               detailMsg = context.getResources().getString(R.string.error_failed)+" "+context.getResources().getString(R.string.operation);
                           }
                           completeDialog.setResult(detailMsg, success, context.getString(R.string.merge_success), 2);
                       }
                   };

                   // MergeNameCallback carries this view, the result callback and both dialogs to
                   // MergeTask.
                   dialog.setListener(new MergeNameCallback(this, resultCallback, processingDlg, completeDialog));

                   dialog.show();
                }else
                {
                  Toast.makeText(context,context.getResources().getText(R.string.less_one_pdf),Toast.LENGTH_SHORT).show();
                }
            }

    }

}

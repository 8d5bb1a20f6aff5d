/*
 * A slide-in panel that lets the user pick one PDF, renders each of its pages to JPEG bytes in
 * memory, and on convert writes those bytes out as numbered image files. Picking a file through
 * filePicker fills the info rows and sets selectedFile. The picker's confirm opens that file with
 * MuPDFCore, which starts a background render into pageImages. The convert button writes
 * pageImages on a background task and reports through a ToolCompleteDialog, whose confirm or close
 * hides the panel. muPDF and pageImages are shared by these steps and are reset by closeDocument
 * whenever another file is opened or the panel slides out.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ConvertFromPDFToImageView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG =ConvertFromPDFToImageView.class.getName();
    private ImageView closeButton,addFileButton,clearButton;
    private TextView convertButton,fileNameText,fileDateText,fileTimeText,fileSizeText;
    private ChooseFilePdfToolView filePicker;
    private Context context;
    /**
     * Both formats use the default locale and only fill the date and time rows of the picked
     * file's info.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private LinearLayout emptyLayout,fileInfoLayout;
    private PdfEntityModel selectedFile;
    /**
     * Holds one JPEG byte array per page in page order, so index i is page i and is saved as
     * page(i+1).jpg. loadPages fills it on a worker thread, and closeDocument or loadPages
     * replaces it with a new list.
     */
    private ArrayList<byte[]> pageImages=new ArrayList<>();
    /**
     * Null before any file is confirmed, after a failed open and after closeDocument; otherwise it
     * is the document being rendered.
     */
    private MuPDFCore muPDF;
    /**
     * Every page is rendered at this fixed 420x574 size, whatever the page's own size. Each
     * page is kept as its JPEG rather than as a 964,320-byte ARGB_8888 bitmap, so a long file
     * still fits in pageImages.
     */
    int pageWidth=420;
    int pageHeight=574;
    /**
     * Locale.US keeps the digits of the stamp ASCII whatever the device locale is. Because the
     * stamp has minute resolution, two converts of the same file within one minute get the same
     * folder name.
     */
    static SimpleDateFormat fileNameFormat = new SimpleDateFormat("ddMMyy_HHmm", Locale.US);

    public ConvertFromPDFToImageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ConvertFromPDFToImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    /**
     * The patch starts at 0,0 and spans the full 420x574, so the whole page is scaled into one
     * bitmap rather than drawn as a tile. The caller owns the returned bitmap and must recycle it,
     * as loadPages does after compressing it.
     */
    private Bitmap renderPage(int index){
        Bitmap bitmap=Bitmap.createBitmap(pageWidth,pageHeight, Bitmap.Config.ARGB_8888);
        muPDF.drawPage(bitmap,index,pageWidth,pageHeight,0,0,pageWidth,pageHeight,muPDF.new Cookie());
        return bitmap;

    }
    /**
     * onDestroy releases the core only when one is open. The page list is replaced in every case,
     * so after this call pageImages is empty and muPDF is null.
     */
    private void closeDocument() {
        if (muPDF != null) {
            muPDF.onDestroy();
        }
        muPDF = null;
        pageImages = new ArrayList<>();
    }

    /**
     * On success this starts rendering all pages and returns the core. It returns null without
     * rendering if the open throws or runs out of memory; muPDF is then null and no pages are kept.
     */
    private MuPDFCore openDocument(String uri){
        // The earlier file's core is closed and its pages dropped, so none of them outlive it.
        closeDocument();
        try{
            muPDF=new MuPDFCore(context,uri);
        }catch (Exception e) {
            e.printStackTrace();

            return null;
        }
        catch (OutOfMemoryError e){
            System.out.println(e);
            return null;
        }
        // Rendering is asynchronous, so this returns before any page is in pageImages.
        loadPages();
        return muPDF;
    }

    // Writes every rendered page as a JPEG into a new folder named after the file and a time stamp.
    private void savePages( ResultCallback callback) {
        // With no pages (the open failed) nothing is written and the result is a failure.
        if (pageImages.isEmpty()) {
            callback.onResult(false, "");
            return;
        }
        // The stamp is appended straight to the picked file's name with no separator, and the
        // result is used as a folder under PdfFileHelper.appDir.
        String timeStamp = fileNameFormat.format(System.currentTimeMillis());
        String fileName= selectedFile.getName()+timeStamp;
        File appDir = new File(PdfFileHelper.appDir+"/"+fileName);
        // The folder is created only if it is missing. A folder left by a run in the same minute
        // is reused, and its pageN.jpg files are truncated and rewritten by FileOutputStream.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Files are numbered from 1, so index 0 becomes page1.jpg. The callback runs once per
        // page, not once per run, and the first failure ends the run so no later page hides it.
        for(int i=0;i<pageImages.size();i++){
            // try-with-resources closes each file even when the write throws, before the failure
            // is reported.
            try (FileOutputStream out = new FileOutputStream( appDir +"/page"+(i+1)+ ".jpg")) {
                out.write(pageImages.get(i));
                callback.onResult(true, PdfFileHelper.appDir+"/"+fileName);
            } catch (IOException e) {
                e.printStackTrace();
            callback.onResult(false, "");
            return;
            }
        }

    }

    /**
     * Passing this as the root attaches the inflated layout to this view. All four buttons share
     * onClick, and the picker's listener drives both selection and opening.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_convert_pdf_to_image, this);
        RelativeLayout inLayout = rootView.findViewById(R.id.inLayout);
        ImageView thumbnailImageView = rootView.findViewById(R.id.thumbnailImageView);
        closeButton = rootView.findViewById(R.id.closeButton);
        TextView fileTitleText = rootView.findViewById(R.id.fileTitleText);
        emptyLayout= rootView.findViewById(R.id.emptyLayout);
        addFileButton= rootView.findViewById(R.id.addFileButton);
        fileInfoLayout= rootView.findViewById(R.id.fileInfoLayout);
        TextView fileTextText =  rootView.findViewById(R.id.fileTextText);
        LinearLayout sampleFileInfoLayout = rootView.findViewById(R.id.sampleFileInfoLayout);
        fileNameText = rootView.findViewById(R.id.fileNameText);
        fileDateText = rootView.findViewById(R.id.fileDateText);
        fileTimeText = rootView.findViewById(R.id.fileTimeText);
        fileSizeText = rootView.findViewById(R.id.fileSizeText);
        clearButton = rootView.findViewById(R.id.clearButton);
        convertButton = rootView.findViewById(R.id.convertButton);
        filePicker = rootView.findViewById(R.id.filePicker);
        closeButton.setOnClickListener(this);
        addFileButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        filePicker.setListener(new ChooseFilePdfToolView.ChooseFilesListener() {
            @Override
            public void onFilesSelected(ArrayList<PdfEntityModel> listSelected) {
                // Only the first entry is used, which matches the single-choice mode set by
                // addFileButton. An empty list puts the panel back in its empty state and clears
                // selectedFile.
                if (listSelected.size() > 0) {
                    emptyLayout.setVisibility(GONE);
                    fileInfoLayout.setVisibility(VISIBLE);
                    convertButton.setVisibility(VISIBLE);
                   fileNameText.setText(listSelected.get(0).getName());
                   fileDateText.setText(dateFormat.format((listSelected.get(0).getDate())));
                    fileTimeText.setText(timeFormat.format((listSelected.get(0).getDate())));
                    fileSizeText.setText("" + PdfFileHelper.formatFileSize(context, listSelected.get(0).getSize()));
                   selectedFile= listSelected.get(0);
                } else {
                    emptyLayout.setVisibility(VISIBLE);
                    fileInfoLayout.setVisibility(GONE);
                    convertButton.setVisibility(GONE);
                    selectedFile = null;

                }
            }

            @Override
            public void onConfirm() {
                // The return value of openDocument is not checked here. A failed open leaves
                // pageImages empty, so a later convert reaches the failure branch in savePages.
                if(selectedFile!=null){
                    openDocument(selectedFile.getPath());
                }
            }
        });
    }

    /**
     * There are two cases. If the picker is open over the panel, only the picker closes and the
     * selection is cleared while the panel stays. Otherwise the panel slides out and is reset when
     * the slide ends.
     */
    public void hide() {
        if (filePicker.isShowing()) {
            emptyLayout.setVisibility(VISIBLE);
            fileInfoLayout.setVisibility(GONE);
            convertButton.setVisibility(GONE);
            filePicker.setFilePdfSelected(new ArrayList<>());
            selectedFile=null;
            filePicker.hide();
        } else {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            ViewAnimator2.slideOutRight(this, screenWidth, 300L, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    emptyLayout.setVisibility(VISIBLE);
                    fileInfoLayout.setVisibility(GONE);
                    convertButton.setVisibility(GONE);
                    filePicker.setFilePdfSelected(new ArrayList<>());
                    setVisibility(GONE);
                    // The file's core and pages go with the panel; the next pick opens a file anew.
                    closeDocument();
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

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    // Renders all pages of the opened document in the background.
    public void loadPages() {
        // A fresh list replaces the old one, so the previous document's pages are no longer
        // referenced here. The progress dialog cannot be cancelled, so the user waits until every
        // page is rendered.
        pageImages=new ArrayList<>();
        // The dialog is made before the task so that onPreExecute and onPostExecute, both on the
        // main thread, share it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage(getResources().getString(R.string.loading_data));
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for(int i=0;i<muPDF.countPages();i++){
                // Quality 100 is the highest JPEG setting; the bitmap goes once compressed.
                Bitmap page = renderPage(i);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
                page.recycle();
                pageImages.add(jpeg.toByteArray());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The toast appears whenever the loop ends, including for a document with zero
                // pages.
                Toast.makeText(context, context.getResources().getString(R.string.load_data_success), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * This acts only when the panel is GONE. Visibility is set at the start of the slide so the
     * motion can be seen, and the file list loads only after the slide has finished.
     */
    public void show() {
        if (getVisibility() == GONE) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            ViewAnimator2.slideInFromRight(this, screenWidth, 300L, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    filePicker.loadFiles();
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
        // Clicks are told apart by comparing the view's identity with the stored buttons.
        if (v == closeButton) {

            hide();
        }else if (v == addFileButton) {
            // Single choice keeps the picker in line with onFilesSelected, which reads only the
            // first file.
            filePicker.setIsChooseMultiple(false);
            filePicker.show();

        }  else if (v == clearButton) {
            // Only the visible state and the picker's selection are reset here.
            emptyLayout.setVisibility(VISIBLE);
            fileInfoLayout.setVisibility(GONE);
            convertButton.setVisibility(GONE);
            filePicker.setFilePdfSelected(new ArrayList<>());
            filePicker.refreshList();
        }else if(v==convertButton){
             final ProgressDialog progressDialog = new ProgressDialog(this.context);
            progressDialog.setCancelable(false);
            ToolCompleteDialog dialog = new ToolCompleteDialog(context);
            dialog.setListener(new ToolCompleteDialog.CompletionListener() {
                @Override
                public void onConfirm() {
                    hide();
                }

                @Override
                public void onClose() {
                    hide();

                }
            });
            // A success message ends with the folder path that savePages passes in. A failure
            // message leaves uri out, because savePages passes "" in that case.
            ResultCallback callback=new ResultCallback() {
                @Override
                public void onResult(boolean success, String uri) {
                    String msg;
                    if(success){
                        msg =context.getResources().getString(R.string.extracted_pages_success)+" "+ context.getResources().getString(R.string.saved_at)+" "+  uri+ context.getResources().getString(R.string.ext_tool_msg);

                    }else {
                        msg= context.getResources().getString(R.string.error)+" "+
                                context.getResources().getString(R.string.msg_error_extracting);

                    }
                    dialog.setResult(msg,success,context.getString(R.string.lbl_convert_to_image), 1);
                }

            };
            // savePages runs off the main thread. The progress dialog cannot be cancelled, so it
            // covers the panel until all writes finish.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.setMessage(getResources().getString(R.string.ext_tool_msg1));
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                  savePages(callback);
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
}

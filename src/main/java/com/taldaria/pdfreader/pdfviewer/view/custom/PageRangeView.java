/*
 * A slide-in panel where the user builds a list of page ranges for one PDF and then runs a PDF
 * operation on them. setPdfInfo supplies the model and page count that every check compares
 * against, so it must run before ranges are added. The start and end fields, the add button and
 * the row remove buttons all edit the shared ranges list, which the inner adapter displays.
 * Confirm runs PdfOperations.splitRanges or extractRanges on an AsyncTask behind a progress
 * dialog, then shows a completion dialog whose buttons post EventBus events, hide the panel and
 * call the listener.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.PanelAnimator;
import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.util.PdfOperations;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PageRangeView extends RelativeLayout implements View.OnClickListener {
    private static final String className = PageRangeView.class.getName();

    private ImageView closeButton, selectAllButton;
    private EditText fromInput, toInput;
    private TextView addRangeButton, confirmButton;
    private RecyclerView rangeList;

    /**
     * Mode flag toggled by the select-all button. When true, confirm calls splitRanges, rows read
     * "PDF File n" and the result names the folder string with type 1. When false, it calls
     * extractRanges, rows read "Range n", the result uses type 2 and the newest PDF may be opened.
     * hide() sets it back to true.
     */
    private boolean isWholePdf = true;

    private Context context;
    private PdfEntityModel pdfModel;
    /**
     * Stays 0 until setPdfInfo runs; with 0 the text watchers do not clamp, and the add button
     * rejects every range because any from above 0 exceeds it.
     */
    private int pageCount = 0;
    /**
     * Each entry is {from, to}, 1-based and inclusive, with 1 <= from <= to <= pageCount as
     * onClick checks before adding. The adapter reads this same list and the background task
     * passes it to PdfOperations.
     */
    private ArrayList<int[]> ranges = new ArrayList<>();

    /**
     * Both completion dialog buttons call this directly, so setListener must be called before a
     * confirm completes.
     */
    private PageRangeListener pageRangeListener;
    public interface PageRangeListener {
        void onComplete();
    }
    private PageRangeAdapter rangeAdapter;

    public PageRangeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PageRangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Prefills the whole document, for example 1 and 20 for a 20-page file; with pageCount 0 the
     * end field keeps its old text.
     */
    private void resetRange(int pageCount) {
        fromInput.setText("1");
        if (pageCount != 0) {
            toInput.setText("" + pageCount);
        }
    }

    /**
     * Hiding the soft keyboard needs a window token, so a throwaway View is used when nothing has
     * focus.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Casts the context to AppCompatActivity, so this view must be created with an activity
     * context. The listener infers keyboard state from the change in the window's visible height
     * on each layout pass.
     */
    private void registerKeyboardListener() {
        final View decorView = ((AppCompatActivity) context).getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // a visible height change of more than 150px means the keyboard opened or closed
                if (lastVisibleDecorViewHeight != 0) {
                    // For example, a drop from 1800 to 1000 px (more than 150) counts as the
                    // keyboard opening and shows the cursor; a rise of more than 150 px counts as
                    // closing, and the cursor is hidden only if the start field is empty. The
                    // first pass only records the height.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        fromInput.setCursorVisible(true);
                    } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                        if (fromInput.getText().toString().equals("")) {
                            fromInput.setCursorVisible(false);
                        }
                    }
                }
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_tool_page_range, this);

        RelativeLayout headerContainer = view.findViewById(R.id.header_container);
        closeButton = view.findViewById(R.id.button_close);

        TextView titleText = view.findViewById(R.id.feature_title);
        fromInput = view.findViewById(R.id.input_start);
        toInput = view.findViewById(R.id.input_end);
        addRangeButton = view.findViewById(R.id.button_add_range);
        selectAllButton = view.findViewById(R.id.button_select_all);
        rangeList = view.findViewById(R.id.range_list);
        confirmButton = view.findViewById(R.id.button_confirm);

        closeButton.setOnClickListener(this);
        addRangeButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // update keyboard cursor appear when keyboard is opened
        registerKeyboardListener();
        // On Next, a start page in 1..pageCount moves focus to the end field with the caret at the
        // end of its text. An out-of-range value shows a toast and clears the field. Returning
        // true for Next keeps the IME from moving focus on its own.
        fromInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (fromInput.getText() != null && !fromInput.getText().toString().equals("")) {
                        int start = Integer.parseInt(fromInput.getText().toString());
                        if (start > 0 && start <= pageCount) {
                            toInput.requestFocus();
                            toInput.setSelection(toInput.getText().length());
                        } else {
                            Toast.makeText(context, context.getString(R.string.message_page_out_of_range), Toast.LENGTH_SHORT).show();
                            fromInput.setText("");
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.message_field_required), Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // On Done, the end page must be in 1..pageCount, the start field must be filled and end >=
        // start before the keyboard is hidden. For example, start 8 and end 5 shows the toast and
        // clears the end field.
        toInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (toInput.getText() != null && !toInput.getText().toString().equals("")) {
                        int end = Integer.parseInt(toInput.getText().toString());
                        if (end > 0 && end <= pageCount) {
                            if (fromInput.getText() != null && !fromInput.getText().toString().equals("")) {
                                if (end >= Integer.parseInt(fromInput.getText().toString())) {
                                    PageRangeView.hideKeyboard((AppCompatActivity) context);
                                } else {
                                    Toast.makeText(context, context.getString(R.string.message_to_must_be_bigger_than_from), Toast.LENGTH_SHORT).show();
                                    toInput.setText("");
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.message_field_required), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.message_page_out_of_range), Toast.LENGTH_SHORT).show();
                            toInput.setText("");
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.message_field_required), Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // setText here fires this callback again, which stops because "1" is in range; with
        // pageCount 0 the text stays as typed and the add button refuses it. For 20 pages, typing
        // "25" turns the field back to "1" as soon as the "5" lands.
        fromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && (!s.toString().equals(""))) {
                    int pageNum = Integer.parseInt(s.toString());
                    if (pageCount != 0 && (pageNum <= 0 || pageNum > pageCount)) {
                        fromInput.setText("1");
                        // Keeps the caret after the replaced text so that further typing appends.
                        fromInput.setSelection(fromInput.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // Same clamping for the end field, but an out-of-range value becomes pageCount. For 20
        // pages, "25" becomes "20". With pageCount 0 it too leaves the text as typed.
        toInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && (!s.toString().equals(""))) {
                    int pageNum = Integer.parseInt(s.toString());
                    if (pageCount != 0 && (pageNum <= 0 || pageNum > pageCount)) {
                        toInput.setText("" + pageCount);
                        toInput.setSelection(toInput.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // The adapter is an inner class and reads ranges and isWholePdf straight from this view,
        // so changes to either need a notify call.
        rangeAdapter = new PageRangeAdapter();
        rangeList.setLayoutManager(new LinearLayoutManager(context));
        rangeList.setHasFixedSize(false);
        rangeList.setAdapter(rangeAdapter);
    }

    /**
     * Forces the soft keyboard open for the start field and focuses it; nothing happens if the
     * input method service is unavailable.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            inputMethodManager.showSoftInput(fromInput, 0);

            fromInput.requestFocus();
        }
    }

    /**
     * Slides out by the screen height over 300 ms. The keyboard is hidden at the start of the
     * animation. At the end the range list is cleared, the select icon and mode return to their
     * defaults and the view is set GONE, so the next show starts empty in whole-PDF mode. The
     * input fields are not reset here; only setPdfInfo does that.
     */
    public void hide() {
        PanelAnimator.slideOut(PageRangeView.this, ScreenUtils.getScreenHeight(context), 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                hideKeyboard((AppCompatActivity) context);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ranges.clear();
                rangeAdapter.notifyDataSetChanged();
                Glide.with(context).load(R.drawable.ic_check).into(selectAllButton);
                isWholePdf = true;

                PageRangeView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
    }

    /**
     * Must run before ranges are added, because every bounds check uses pageCount.
     */
    public void setPdfInfo(PdfEntityModel pdfModel, final int pageCount) {
        this.pdfModel = pdfModel;
        this.pageCount = pageCount;
        resetRange(pageCount);
    }

    public boolean isPanelVisible() {
        return (getVisibility() == VISIBLE);
    }

    /**
     * Runs only from GONE, so calls while the panel is already visible do not restart the slide.
     * The keyboard opens only after the slide finishes.
     */
    public void show() {
        if (getVisibility() == GONE) {
            PanelAnimator.slideIn(PageRangeView.this, ScreenUtils.getScreenHeight(context), 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    PageRangeView.this.setVisibility(VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    showKeyboard();
                    fromInput.setSelection(fromInput.getText().length());
                }

                @Override
                public void onAnimationCancel(Animator animator) { }

                @Override
                public void onAnimationRepeat(Animator animator) { }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            hide();
        } else if (v == addRangeButton) {
            // Both fields must hold text before they are parsed.
            if (fromInput.getText() == null || fromInput.getText().toString().equals("") || toInput.getText() == null || toInput.getText().toString().equals("")) {
                Toast.makeText(context, context.getString(R.string.message_enter_range), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                int from = Integer.parseInt(fromInput.getText().toString());
                int to = Integer.parseInt(toInput.getText().toString());

                // For example, with 20 pages, from 0 or to 21 is rejected here.
                if (from > pageCount || to > pageCount || from <= 0 || to <= 0) {
                    Toast.makeText(context, context.getString(R.string.message_page_out_of_range), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (to < from) {
                    Toast.makeText(context, context.getString(R.string.message_to_must_be_bigger_than_from), Toast.LENGTH_SHORT).show();
                    return;
                }

                int[] range = new int[] {from, to};

                // Prefills the next range: after adding 1-5 of 20 the fields read 6 and 20. After
                // adding 15-20 they read 20 and 20, because no page follows 20.
                if (to < pageCount) {
                    fromInput.setText((to + 1) + "");
                } else {
                    fromInput.setText(to + "");
                }
                toInput.setText(pageCount + "");

                ranges.add(range);
                rangeAdapter.notifyDataSetChanged();
                fromInput.requestFocus();
                fromInput.setSelection(fromInput.getText().length());
                // After the first range the keyboard stays up for entering the next one; from the
                // second range on it is hidden so the list can be seen.
                if (ranges.size() > 1) {
                    PageRangeView.hideKeyboard((AppCompatActivity) context);
                }
            } catch (Exception e) {
                // invalid number input is ignored
            }
        } else if (v == selectAllButton) {
            if (isWholePdf) {
                Glide.with(context).load(R.drawable.ic_check_circle).into(selectAllButton);
                isWholePdf = false;
            } else {
                Glide.with(context).load(R.drawable.ic_check).into(selectAllButton);
                isWholePdf = true;
            }

            // Rebinds every row so the labels switch between "PDF File n" and "Range n".
            rangeAdapter.notifyDataSetChanged();
        } else if (v == confirmButton) {
            // At least one range is required; otherwise only the empty-range toast is shown.
            if (ranges.size() > 0) {
                // Not cancelable, so the panel cannot be used while the background task reads the
                // ranges list.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);

                final ToolCompleteDialog completeDialog = new ToolCompleteDialog(context);
                // Both buttons post ON_LOAD_DATA, hide the panel (which clears ranges) and notify
                // the listener.
                completeDialog.setListener(new ToolCompleteDialog.CompletionListener() {
                    @Override
                    public void onConfirm() {
                        EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                        PageRangeView.this.hide();
                        if (isWholePdf) {
                            // do nothing
                        } else {
                            // Only in extract mode, and only if the dialog's open option is
                            // chosen, the last element of PdfFileHelper.allPdfs is posted after
                            // 300 ms, the same length as the slide-out.
                            if (completeDialog.shouldOpenFile()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new EventBusEntity("ON_OPEN_FILE_PDF", PdfFileHelper.allPdfs.get(PdfFileHelper.allPdfs.size() - 1)));
                                    }
                                }, 300);
                            }
                        }
                        pageRangeListener.onComplete();
                    }

                    @Override
                    public void onClose() {
                        EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
                        PageRangeView.this.hide();
                        pageRangeListener.onComplete();
                    }
                });
                // Only stores the message, success flag, location label and type on the dialog.
                // The dialog is shown later from onPostExecute.
                final ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String path) {
                        String completeMessage;
                        if (success) {
                            completeMessage = context.getResources().getString(R.string.message_success);
                        } else {
                            completeMessage = context.getResources().getString(R.string.message_error) + " " + context.getResources().getString(R.string.message_no_result);
                        }

                        if (isWholePdf) {
                            completeDialog.setResult(completeMessage, success, context.getString(R.string.folder), 1);
                        } else {
                            completeDialog.setResult(completeMessage, success, context.getString(R.string.file), 2);
                        }
                    }
                };

                // onPreExecute shows the progress dialog, doInBackground runs the chosen
                // operation, and onPostExecute dismisses the dialog and schedules the completion
                // dialog.
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // isWholePdf is read when the task runs; the non-cancelable progress
                        // dialog keeps the select-all button from being tapped until then.
                        if (isWholePdf) {
                            PdfOperations.splitRanges(context, resultCallback, pdfModel, ranges);
                        } else {
                            PdfOperations.extractRanges(context, resultCallback, pdfModel, ranges);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Wait 500 ms after dismissing the progress dialog. updateViews() runs before
                        // show() so the dialog shows this confirm's result.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                completeDialog.updateViews();
                                completeDialog.show();
                            }
                        }, 500);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage(getResources().getString(R.string.processing_pdf_file));
                        progressDialog.show();
                    }
                };
                task.execute();
            } else {
                Toast.makeText(context, context.getString(R.string.msg_range_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setListener(PageRangeListener listener) {
        this.pageRangeListener = listener;
    }

    /**
     * Binds one row per entry in the outer ranges list, with labels numbered from 1.
     */
    public class PageRangeAdapter extends RecyclerView.Adapter<PageRangeAdapter.RangeViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull RangeViewHolder rangeViewHolder, int position) {
            int[] range = ranges.get(position);
            // Shows a range such as "3 - 7".
            rangeViewHolder.rangeText.setText(range[0] + " - " + range[1]);
            if (isWholePdf) {
                rangeViewHolder.labelText.setText("PDF File " + (position + 1));
            } else {
                rangeViewHolder.labelText.setText("Range " + (position + 1));
            }
        }

        @Override
        public int getItemCount() {
            return ranges.size();
        }

        @NonNull
        @Override
        public RangeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pdf_page_range, viewGroup, false);
            return new RangeViewHolder(view);
        }

        public class RangeViewHolder extends RecyclerView.ViewHolder {

            private TextView rangeText, labelText;
            private ImageView removeButton;

            public RangeViewHolder(View itemView) {
                super(itemView);

                rangeText = itemView.findViewById(R.id.range_text);
                labelText = itemView.findViewById(R.id.title_text);
                removeButton = itemView.findViewById(R.id.button_remove);

                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the row's current adapter position rather than the position it was
                        // bound at, since earlier removals shift indexes.
                        int index = getAdapterPosition();
                        // the item may already be removed while its animation runs
                        if (index == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ranges.remove(index);
                        // For example, removing index 1 of 4 leaves 3 entries, so
                        // notifyItemRangeChanged(1, 2) rebinds the rows now at 1 and 2.
                        PageRangeAdapter.this.notifyItemRemoved(index);
                        // The rows below move up, so their numbered labels are bound again.
                        PageRangeAdapter.this.notifyItemRangeChanged(index, ranges.size() - index);
                    }
                });
            }
        }
    }
}

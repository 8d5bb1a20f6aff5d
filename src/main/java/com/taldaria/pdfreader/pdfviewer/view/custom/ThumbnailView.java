/*
 * Shows a three-column grid of page thumbnails for a MuPDFCore document that slides in from the
 * side, and reports which page the user taps. loadDocument renders the first pages off the main
 * thread and only then builds the adapter over the shared thumbnails list. After that, the scroll
 * listener watches how near the last visible item is to the end and calls loadMoreThumbnails,
 * which renders the next batch off the main thread and appends it on the main thread. The
 * loadingMore flag lets only one batch run at a time.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.adapter.PageThumbnailAdapter;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import android.os.AsyncTask;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;

import java.util.ArrayList;

public class ThumbnailView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private RecyclerView thumbnailList;
    private ProgressBar progressBar;

    private MuPDFCore document;
    /**
     * Thumbnail size in pixels, set once in initView from the screen width and used for every
     * rendered bitmap.
     */
    int thumbWidth = 0;
    int thumbHeight = 0;
    /**
     * Rendered pages in page order, so index i is page i; loadDocument fills the first pages and
     * each later batch is appended, and the adapter is built over this same list.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private PageThumbnailAdapter adapter;
    /**
     * Pages per follow-up batch, and also how close to the end the last visible item may come
     * before the next batch starts.
     */
    private int preloadCount = 18;
    private int lastVisiblePosition;
    private int itemCount;
    /**
     * True while a batch renders; it is set in the scroll listener and cleared in onPostExecute,
     * so scroll events in between start no second batch.
     */
    private boolean loadingMore = false;
    private OnPageClickListener pageClickListener;

    public ThumbnailView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * render image bitmap from given page of document
     * @param pageNum: page number
     * @return: @Bitmap: return bitmap of current page
     */
    private Bitmap renderPage(int pageNum) {
        // Allocates a fresh ARGB_8888 bitmap at 4 bytes a pixel, so a 330 by 468 thumbnail takes
        // 617,760 bytes; it is called inside doInBackground of both loaders.
        Bitmap pageBitmap =
                Bitmap.createBitmap(
                        thumbWidth,
                        thumbHeight,
                        Bitmap.Config.ARGB_8888);
        // Passes the thumbnail size as the first pair and again as the area from 0,0, with a new
        // Cookie for each call.
        document.drawPage(
                pageBitmap,
                pageNum,
                thumbWidth,
                thumbHeight,
                0,
                0,
                thumbWidth,
                thumbHeight,
                document.new Cookie());
        return pageBitmap;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_thumbnail_view, this);
        closeButton = view.findViewById(R.id.iv_close);
        thumbnailList = view.findViewById(R.id.recycler_thumb_list);
        progressBar = view.findViewById(R.id.progress_bar);
        closeButton.setOnClickListener(this);

        // The scroll listener below casts the layout manager to StaggeredGridLayoutManager, so it
        // must stay this type.
        thumbnailList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        thumbnailList.setHasFixedSize(false);

        float margin = getResources().getDimension(R.dimen.margin_medium_58);
        // Splits the screen width less the margin into three columns and scales the height by
        // 1.42; for example 990 pixels left gives a width of 330 and a height of (int) 468.6 =
        // 468.
        thumbWidth = (int) ((ScreenUtils.getScreenWidth(context) - margin) / 3.f);
        thumbHeight = (int) (thumbWidth * 1.42);

        //Scroll list listener
        thumbnailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // Each span reports its own last visible position, so the largest of them marks
                // how far down the list is shown.
                int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                lastVisiblePosition = findMaxValue(lastVisibleItemPositions);
                itemCount = layoutManager.getItemCount();
                if (!loadingMore) {
                    // Starts a batch when the item count is within preloadCount of the last
                    // visible item and pages remain; with 12 loaded, last visible 5 and a 40-page
                    // document, 12 <= 23 holds, so pages 12 to 29 render next.
                    if(itemCount <= lastVisiblePosition + preloadCount && thumbnails.size() < document.countPages()) {
                        loadingMore = true;
                        // Load more data asynchronously
                        loadMoreThumbnails();
                    }
                }
            }
        });
    }

    /**
     * load more pages each time the list is scrolled down
     */
    private void loadMoreThumbnails() {
        // The spinner shows until the batch, rendered off the main thread, has joined the list on
        // it, where the adapter reads the list and hears of the new pages.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Show loading indicator
                progressBar.setVisibility(VISIBLE);
            }
        });
        new AsyncTask<Void, Void, Void>() {
            private final ArrayList<Bitmap> batch = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // Render the next batch of pages
                int oldCount = thumbnails.size();
                // The start is read once, and indexes past the last page are skipped; with 30 of
                // 40 pages held, pages 30 to 39 form a batch of 10.
                for (int i = oldCount; i < oldCount + preloadCount; i++) {
                    if (i < document.countPages()) {
                        Bitmap image = renderPage(i);
                        batch.add(image);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                progressBar.setVisibility(GONE);
                // Runs on the main thread, so the list grows and the adapter hears of it in one
                // step; after adding 10 to 30 the size is 40, giving start 30 and count 10.
                thumbnails.addAll(batch);
                adapter.notifyItemRangeInserted(thumbnails.size() - batch.size(), batch.size());
                loadingMore = false; // Mark loading as complete
            }
        }.execute();
    }

    /**
     * function find max value from current visible position of an array
     * @param array: array of integer
     * @return: max value of current visible position of an array
     */
    public int findMaxValue(int[] array) {
        // Takes the first element unconditionally, so a lone negative entry is kept and an empty
        // array gives 0; {4, 7, 5} gives 7.
        int maxValue = 0;

        for (int i = 0; i < array.length; i++) {
            if (i == 0 || array[i] > maxValue) {
                maxValue = array[i];
            }
        }

        return maxValue;
    }

    public void hide() {
        // Slides out across the screen width over 300 ms and sets GONE only when the animation
        // ends, so the view stays visible while it moves.
        ViewAnimator2.slideOut(this, ScreenUtils.getScreenWidth(context), 300,
               new Animator.AnimatorListener(){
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
                    }
        );
    }

    public void loadDocument(MuPDFCore doc) {
        this.document = doc;
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // The first load renders at most 12 pages, fewer than a later batch; a 5-page
                // document renders all 5 here, and the scroll check then finds no pages left.
                if(document.countPages() > 12) {
                    for (int i = 0; i < 12; i++) {
                        Bitmap image = renderPage(i);
                        thumbnails.add(image);
                    }
                } else {
                    for (int i = 0; i < document.countPages(); i++) {
                        Bitmap image = renderPage(i);
                        thumbnails.add(image);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // The adapter exists only once the first pages are rendered, so the list shows
                // nothing until then.
                adapter = new PageThumbnailAdapter(context, thumbnails);
                adapter.setNavigationMode(true);
                adapter.setListener(new PageThumbnailAdapter.PageSelectionListener() {
                    @Override
                    public void onSelectedPagesChanged(ArrayList<Integer> selectedPages) {

                    }

                    @Override
                    public void onClickPage(int pageSelected) {
                       // Forwards the tapped page with no null check, so setListener must have
                       // been called before a page is tapped.
                       pageClickListener.onClickPage(pageSelected);
                    }
                });
                thumbnailList.setAdapter(adapter);
            }
        }.execute();
    }

    public boolean isThumbnailVisible() {
        return getVisibility() == VISIBLE;
    }


    public void show() {
        // Acts only from GONE, so calling it while shown does nothing; the view turns visible as
        // the animation starts so the slide can be seen.
        if (getVisibility() == GONE) {
            ViewAnimator2.slideIn(this, ScreenUtils.getScreenWidth(context),
                    300,
                    new Animator.AnimatorListener() {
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
    public void onClick(View view) {
        // Only the close button is registered with this listener, in initView.
        if (view == closeButton) {
            hide();
        }
    }

    public interface OnPageClickListener {
        void onClickPage(int page);
    }

    public void setListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }
}

/*
 * A slide-in panel that lists a document's annotations grouped by page. An outer RecyclerView
 * shows page rows, and each row holds a nested list of that page's annotations. loadAnnotations
 * scans every page of a MuPDFCore in a background task and swaps the result into the shared pages
 * list on the main thread; both adapters read from that list. Tapping a row or its delete icon
 * reports to the AnnotationListener, and a delete also removes the entry locally, dropping the
 * page row once it is empty. setListener must be called before any row is tapped, since the click
 * handlers call the listener directly.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.mupdf.Annotation;
import android.os.AsyncTask;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class AnnotationListView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    /**
     * Holds only pages with at least one annotation, in ascending page order. PageAdapter reads it
     * by row position, and each AnnotationAdapter edits its own entry's list in place.
     */
    private ArrayList<PageAnnotations> pages = new ArrayList<>();
    private PageAdapter adapter;
    private AnnotationListener listener;

    /**
     * Removes annotation pos from page row index. If that page has none left, the row is removed
     * too and the outer adapter is told. For example, with rows 0 to 3, emptying row 1 removes it,
     * and the former rows 2 and 3 become 1 and 2.
     */
    private void removeAnnotation(int index, int pos) {
        this.pages.get(index).annotations.remove(pos);
        if(this.pages.get(index).annotations.size() == 0) {
            this.pages.remove(index);
            this.adapter.notifyItemRemoved(index);
        }
        // The full refresh rebinds every row, which gives each inner adapter its new row index
        // after a shift.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AnnotationListView.this.adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Both constructors inflate the panel through initViews, so it works whether built from XML or
     * in code.
     */
    public AnnotationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AnnotationListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to this view itself. The PageAdapter
        // made below lives as long as the view, while loadAnnotations only swaps the list it
        // reads.
        View root = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_view_annotation_layout, this);
        this.closeButton = root.findViewById(R.id.img_Close);
        this.recyclerView = root.findViewById(R.id.rv_Pages);
        this.closeButton.setOnClickListener(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.recyclerView.setHasFixedSize(false);
        this.adapter = new PageAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Slides the panel out over 300 ms and sets it GONE only when the animation ends, so it stays
     * VISIBLE while it moves.
     */
    public void hide() {
        ViewAnimator2.slideOut(this, ScreenUtils.getScreenSize(this.context), 300, new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                AnnotationListView.this.setVisibility(GONE);
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
    }

    /**
     * Waits 500 ms on the calling thread's looper, then scans pages off the main thread. Each call
     * starts its own scan, and whichever scan finishes last decides the list shown.
     */
    public void loadAnnotations(MuPDFCore core) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                (new AsyncTask<Void, Void, Void>() {
                    // Filled off the main thread and handed over in onPostExecute, since the list
                    // the adapter reads may change only on the main thread.
                    private final ArrayList<PageAnnotations> found = new ArrayList<>();

                    protected Void doInBackground(Void... params) {
                        // A page gets a row only when getAnnotations returns a non-empty array. An
                        // exception while building one page's row skips just that page, and the
                        // scan goes on.
                        for(int page = 0; page < core.countPages(); ++page) {
                            if(core.getAnnotations(page) != null) {
                                try {
                                    if((core.getAnnotations(page)).length > 0) {
                                        // Copied into an ArrayList because removeAnnotation later
                                        // deletes single entries, and the fixed-size list from
                                        // Arrays.asList does not support remove.
                                        ArrayList<Annotation> annotations = new ArrayList<>(Arrays.asList(core.getAnnotations(page)));
                                        PageAnnotations pageAnnotations = new PageAnnotations(page, annotations);
                                        found.add(pageAnnotations);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The list is replaced as a whole rather than merged, and every row is
                        // then rebound.
                        AnnotationListView.this.pages = found;
                        AnnotationListView.this.adapter.notifyDataSetChanged();
                    }
                }).execute(new Void[0]);
            }
        }, 500);
    }

    public boolean isVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the close button is registered with this listener, so any other view is ignored.
     */
    public void onClick(View view) {
        if(view == this.closeButton) {
            this.hide();
        }

    }

    public void setListener(AnnotationListener listener) {
        this.listener = listener;
    }

    /**
     * The 300 ms slide-in starts only from GONE, and the panel becomes VISIBLE as the animation
     * begins. A call while the panel is shown, or still sliding out, does nothing.
     */
    public void show() {
        if(this.getVisibility() == View.GONE) {
            ViewAnimator2.slideIn(this, ScreenUtils.getScreenSize(this.context), 300, new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                    AnnotationListView.this.setVisibility(VISIBLE);
                }
            });
        }

    }

    /**
     * Lists one page's annotations straight from its PageAnnotations list, so removals made
     * through removeAnnotation are what this adapter counts. A new instance is created each time a
     * page row is bound.
     */
    public class AnnotationAdapter extends RecyclerView.Adapter<AnnotationAdapter.AnnotationViewHolder> {
        private PageAnnotations page;
        private int pageIndex;

        public AnnotationAdapter(int pageIndex, PageAnnotations page) {
            this.pageIndex = pageIndex;
            this.page = page;
        }

        /**
         * Picks the icon and label by annotation type. Highlight, underline, strikeout and ink are
         * handled; any other type leaves both unchanged from the holder's previous binding.
         */
        public void onBindViewHolder(AnnotationAdapter.AnnotationViewHolder holder, int position) {
            Annotation.Type type = this.page.getAnnotations().get(position).type;
            if(type == Annotation.Type.HIGHLIGHT) {
                holder.icon.setImageDrawable(AnnotationListView.this.context.getResources().getDrawable(R.drawable.ic_hightligh_annotation));
                holder.label.setText(AnnotationListView.this.context.getResources().getString(R.string.highlight));
            } else if(type == Annotation.Type.UNDERLINE) {
                holder.icon.setImageDrawable(AnnotationListView.this.context.getResources().getDrawable(R.drawable.ic_underline_annotation));
                holder.label.setText(AnnotationListView.this.context.getResources().getString(R.string.underline));
            } else if(type == Annotation.Type.STRIKEOUT) {
                holder.icon.setImageDrawable(AnnotationListView.this.context.getResources().getDrawable(R.drawable.ic_strikeout_annotation));
                holder.label.setText(AnnotationListView.this.context.getResources().getString(R.string.strikeout));
            } else if(type == Annotation.Type.INK) {
                holder.icon.setImageDrawable(AnnotationListView.this.context.getResources().getDrawable(R.drawable.ic_ink_annotation));
                holder.label.setText(AnnotationListView.this.context.getResources().getString(R.string.ink));
            }

            // The same tint is applied to every icon, whatever its type.
            holder.icon.setColorFilter(Color.parseColor("#746781"));

        }

        public int getItemCount() {
            return this.page.getAnnotations().size();
        }

        public AnnotationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(AnnotationListView.this.context).inflate(R.layout.item_annotation, parent, false);
            return new AnnotationViewHolder(itemView);
        }

        public class AnnotationViewHolder extends RecyclerView.ViewHolder {
            private ImageView deleteButton;
            private ImageView icon;
            private TextView label;

            public AnnotationViewHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.icon);
                this.label = itemView.findViewById(R.id.tv_Annotation);
                this.deleteButton = itemView.findViewById(R.id.remove_annotation);
                TextView pageLabel = itemView.findViewById(R.id.tv_Page);
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        int position = AnnotationViewHolder.this.getAdapterPosition();
                        // A second tap while the row goes away has no position left to delete.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The listener gets the zero-based document page number and the
                        // annotation's position within that page's current list, before the local
                        // list changes.
                        AnnotationListView.this.listener.onClickDelete(AnnotationAdapter.this.page.pageNumber, position);
                        // The page row is found by searching pages for this adapter's own
                        // PageAnnotations rather than by a stored index, since earlier removals
                        // may have shifted rows.
                        AnnotationAdapter.this.getOuter().removeAnnotation(pages.indexOf(page), position);
                        // Notified after removeAnnotation, so the inner list already lacks the
                        // item; if it was the page's last annotation, the whole row has been
                        // removed as well.
                        AnnotationAdapter.this.notifyItemRemoved(position);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A tap anywhere else on the row reports only the page number.
                        AnnotationListView.this.listener.onClickItem(AnnotationAdapter.this.page.pageNumber);
                    }
                });
            }
        }

        final AnnotationListView getOuter() {
            return AnnotationListView.this;
        }
    }

    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
        /**
         * Each row shows one entry of pages as a header plus its own nested annotation list.
         */
        public void onBindViewHolder(PageAdapter.PageViewHolder holder, int position) {
            PageAnnotations pageAnnotations = AnnotationListView.this.pages.get(position);
            // Page numbers are stored zero-based and shown one-based; e.g. pageNumber 0 shows as
            // the page string followed by " 1".
            holder.title.setText(AnnotationListView.this.context.getResources().getString(R.string.page) + " " + (pageAnnotations.getPageNumber() + 1));
            // Each bind sets a fresh layout manager and a new AnnotationAdapter, so a recycled row
            // never keeps the list of the page it showed before.
            holder.pageList.setLayoutManager(new LinearLayoutManager(AnnotationListView.this.context));
            AnnotationAdapter annotationAdapter = new AnnotationAdapter(position, pageAnnotations);
            holder.pageList.setAdapter(annotationAdapter);
        }

        public int getItemCount() {
            return AnnotationListView.this.pages.size();
        }

        public PageAdapter.PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(AnnotationListView.this.context);
            View itemView = inflater.inflate(R.layout.item_pages_annotation, parent, false);

            return new PageAdapter.PageViewHolder(itemView);
        }

        public class PageViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView pageList;
            private TextView title;

            public PageViewHolder(View itemView) {
                super(itemView);
                this.title = itemView.findViewById(R.id.tv_PageHeader);
                this.pageList = itemView.findViewById(R.id.rv_AnnotationList);
            }
        }
    }

    /**
     * Callbacks for the host. pageNumber is the zero-based page index from the core, and position
     * is the annotation's index in that page's list at the moment of the tap, after any earlier
     * deletes on that page.
     */
    public interface AnnotationListener {
        void onClickDelete(int pageNumber, int position);

        void onClickItem(int pageNumber);
    }

    /**
     * One page's zero-based number and its annotation list. The list is shared with that page's
     * AnnotationAdapter and edited in place by removeAnnotation.
     */
    public class PageAnnotations {
        private ArrayList<Annotation> annotations;
        private int pageNumber;

        public PageAnnotations(int pageNumber, ArrayList<Annotation> annotations) {
            this.pageNumber = pageNumber;
            this.annotations = annotations;
        }

        public ArrayList<Annotation> getAnnotations() {
            return this.annotations;
        }

        public int getPageNumber() {
            return this.pageNumber;
        }
    }
}

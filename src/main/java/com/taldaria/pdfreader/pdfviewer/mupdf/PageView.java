/*
 * Shows one PDF page of a MuPDFCore and collects edits on it: text selection, ink strokes, a point
 * for new text and a picked annotation. setPage binds the page and asks for layout; onMeasure
 * works out the scale and offsets, and onLayout then starts a background render whose bitmap
 * onDraw stretches over the page, with search hits and edits drawn on top in page points. Touches
 * are turned into page points with the same scale and offsets, so measuring must happen before
 * touches mean anything. Its owner reads the pending edit through the getters and calls clearEdits
 * or refresh once it has used them.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.taldaria.pdfreader.pdfviewer.view.custom.MenuEditView;

import java.util.ArrayList;

/**
 * One page: its rendered bitmap, with the search hits, the text being selected, the ink being drawn
 * and the picked annotation on top. Page coordinates are PDF points, y down. Touches select or draw
 * only while an edit mode is set; otherwise they go to the page list.
 */
class PageView extends View {

    /**
     * Both calls are made on the UI thread from onTouchEvent.
     */
    interface Listener {
        /** A touch started an edit on this page. */
        void onEditPage(PageView view);

        /** A tap in add-text mode set where the text goes. */
        void onTapForText(PageView view);
    }

    /**
     * Runs each render on its own thread, shared by all page views.
     */
    private static final ThreadPerTaskExecutor EXECUTOR = new ThreadPerTaskExecutor();

    private final Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private MuPDFCore core;
    /**
     * Zero-based; -1 until setPage is called.
     */
    int page = -1;
    private boolean fitPage;
    /**
     * Screen pixels per page point, and the offsets place the page inside the view; all are set in
     * onMeasure and used to map touches and drawing.
     */
    float scale;
    float offsetX, offsetY;
    private PointF pageSize;

    /**
     * Written from the render thread and read in onDraw, hence volatile.
     */
    volatile Bitmap bitmap;
    /**
     * The latest render; a finished render is shown only if it is still this one.
     */
    private volatile RenderTask renderTask;
    /**
     * "page:widthxheight" of the last render asked for, e.g. "3:1080x1398", so a layout at the
     * same size does not render again.
     */
    private String renderedKey;

    private MenuEditView.AcceptMode mode;
    private int color;
    private float inkThickness;

    /**
     * Loaded from the core on the first selection and dropped when the page changes.
     */
    private TextWord[][] textLines;
    private final ArrayList<RectF> selectedLines = new ArrayList<>();
    private final StringBuilder selectedText = new StringBuilder();
    private final ArrayList<ArrayList<PointF>> arcs = new ArrayList<>();
    private PointF textPoint;
    /**
     * Index into the page's annotation list as the core reports it, or -1 when none is picked.
     */
    private int pickedAnnotation = -1;
    private RectF pickedBox;
    private float downX, downY;
    private boolean moved;

    PageView(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Switching core or page cancels the running render and drops the bitmap, text and edits; the
     * same page again keeps them and only updates the fit mode and size.
     */
    void setPage(MuPDFCore core, int page, boolean fitPage) {
        if (this.core != core || this.page != page) {
            if (renderTask != null) {
                renderTask.doCancel();
                renderTask = null;
            }
            bitmap = null;
            renderedKey = null;
            textLines = null;
            clearEdits();
        }
        this.core = core;
        this.page = page;
        this.fitPage = fitPage;
        pageSize = core.getPageSize(page);
        // Layout leads to onMeasure and onLayout, which starts the render at the new size.
        requestLayout();
        invalidate();
    }

    void setEditMode(MenuEditView.AcceptMode mode, int color, float inkThickness) {
        this.mode = mode;
        this.color = color;
        this.inkThickness = inkThickness;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Until the page size is known, the view takes what it is offered and leaves scale
        // unchanged.
        if (pageSize == null || pageSize.x <= 0 || pageSize.y <= 0) {
            setMeasuredDimension(w, MeasureSpec.getSize(heightMeasureSpec));
            return;
        }
        if (fitPage) {
            // Page by page: the whole page fits the list and sits in its middle.
            int h = MeasureSpec.getSize(heightMeasureSpec);
            // E.g. a 612 x 792 page in a 1080 x 1920 view: scale is min(1.765, 2.424) = 1.765, so
            // offsetX is 0 and offsetY is about (1920 - 1398) / 2 = 261.
            scale = Math.min(w / pageSize.x, h / pageSize.y);
            offsetX = (w - pageSize.x * scale) / 2;
            offsetY = (h - pageSize.y * scale) / 2;
            setMeasuredDimension(w, h);
        } else {
            // Continuous: pages take the list's width, one under the other.
            scale = w / pageSize.x;
            offsetX = 0;
            offsetY = 0;
            setMeasuredDimension(w, (int) (pageSize.y * scale));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        render();
    }

    /** Renders the page at its shown size in the background, unless that is already done. */
    private void render() {
        if (core == null || pageSize == null) {
            return;
        }
        // Rounding here can differ from the truncated measured height by a pixel, e.g. 1397.6
        // rounds to 1398.
        final int w = Math.round(pageSize.x * scale);
        final int h = Math.round(pageSize.y * scale);
        String key = page + ":" + w + "x" + h;
        if (w <= 0 || h <= 0 || key.equals(renderedKey)) {
            return;
        }
        renderedKey = key;
        // Cancelling the older task stops it from replacing the new bitmap or spending time once
        // this one starts.
        if (renderTask != null) {
            renderTask.doCancel();
        }
        final RenderTask task = new RenderTask(core, page, w, h);
        renderTask = task;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = task.doInBackground();
                // A task superseded while running is thrown away even if it finished, so a late
                // render never shows the wrong size or page.
                if (result != null && renderTask == task) {
                    bitmap = result;
                    // post runs the updater on the UI thread, where the view can be redrawn.
                    post(new ViewUpdater(PageView.this));
                } else {
                    // Frees the bitmap of a cancelled or superseded render.
                    task.doCleanup();
                }
            }
        });
    }

    /** Stops a render still running, before the document closes. */
    void cancelRender() {
        // renderTask is kept, so the cancelled task's result still goes through the usual check
        // and cleanup.
        if (renderTask != null) {
            renderTask.doCancel();
        }
    }

    /** Renders the page again, after its annotations changed. */
    void refresh() {
        // Clearing the key forces render past its same-size check.
        renderedKey = null;
        render();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageSize == null) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        RectF pageRect = new RectF(0, 0, pageSize.x * scale, pageSize.y * scale);
        Bitmap bm = bitmap;
        if (bm != null) {
            // The bitmap is stretched to the page rectangle, so an older bitmap at another size
            // still fills the page until the new one arrives.
            canvas.drawBitmap(bm, null, pageRect, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(pageRect, paint);
        }
        // After this scale, everything drawn below is in page points, the same coordinates as the
        // selection, arcs and annotation boxes.
        canvas.scale(scale, scale);

        SearchTaskResult result = SearchTaskResult.get();
        // Only hits on this page are drawn.
        if (result != null && result.pageNumber == page && result.searchBoxes != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x552196F3);
            for (RectF box : result.searchBoxes) {
                canvas.drawRect(box, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        // The selection uses the edit colour with its alpha replaced by 0x66, so the text stays
        // readable beneath.
        paint.setColor((color & 0x00FFFFFF) | 0x66000000);
        for (RectF line : selectedLines) {
            canvas.drawRect(line, paint);
        }
        if (!arcs.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(inkThickness);
            for (ArrayList<PointF> arc : arcs) {
                Path path = new Path();
                // An arc always has its first point from ACTION_DOWN, so get(0) is safe.
                path.moveTo(arc.get(0).x, arc.get(0).y);
                for (PointF p : arc) {
                    path.lineTo(p.x, p.y);
                }
                canvas.drawPath(path, paint);
            }
        }
        if (pickedBox != null || textPoint != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFE8772E);
            // Dividing by scale keeps the outline 2 screen pixels wide and the marker 6 pixels in
            // radius at any zoom.
            paint.setStrokeWidth(2 / scale);
            if (pickedBox != null) {
                canvas.drawRect(pickedBox, paint);
            }
            if (textPoint != null) {
                canvas.drawCircle(textPoint.x, textPoint.y, 6 / scale, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an edit mode the touch is left to default handling and the list can scroll.
        if (mode == null || core == null || scale <= 0) {
            return super.onTouchEvent(event);
        }
        // Converts screen pixels to page points, the inverse of onDraw's translate and scale.
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The list must not take a drag that selects or draws.
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onEditPage(this);
                downX = x;
                downY = y;
                moved = false;
                if (mode == MenuEditView.AcceptMode.Ink) {
                    ArrayList<PointF> arc = new ArrayList<>();
                    arc.add(new PointF(x, y));
                    arcs.add(arc);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is compared in screen pixels, so with a scale of 2 a 5-point move
                // counts as 10 pixels against the slop.
                if (Math.hypot(x - downX, y - downY) * scale > touchSlop) {
                    moved = true;
                }
                if (mode == MenuEditView.AcceptMode.Ink) {
                    arcs.get(arcs.size() - 1).add(new PointF(x, y));
                } else if (mode != MenuEditView.AcceptMode.AddText && moved) {
                    select(downX, downY, x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement: a one-point ink arc is dropped, add-text mode records
                // the point, and other modes try to pick an annotation.
                if (!moved) {
                    if (mode == MenuEditView.AcceptMode.Ink) {
                        arcs.remove(arcs.size() - 1);
                    }
                    if (mode == MenuEditView.AcceptMode.AddText) {
                        textPoint = new PointF(x, y);
                        listener.onTapForText(this);
                    } else {
                        pickAnnotation(x, y);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    /** Selects the words between the two points, line by line, as TextSelector reports them. */
    private void select(float x0, float y0, float x1, float y1) {
        // The box runs from the upper point to the lower one, whichever way the finger went.
        RectF box = y1 < y0 ? new RectF(x1, y1, x0, y0) : new RectF(x0, y0, x1, y1);
        // Text is read once per page and reused across drags.
        if (textLines == null) {
            textLines = core.textLines(page);
        }
        selectedLines.clear();
        selectedText.setLength(0);
        new TextSelector(textLines, box).select(new TextProcessor() {
            // line and lineText are reset at each line start, so each line gets its own box and
            // text.
            private RectF line;
            private StringBuilder lineText;

            @Override
            public void onStartLine() {
                line = new RectF();
                lineText = new StringBuilder();
            }

            @Override
            public void onWord(TextWord word) {
                line.union(word);
                if (lineText.length() > 0) {
                    lineText.append(' ');
                }
                lineText.append(word.w);
            }

            @Override
            public void onEndLine() {
                // Lines with no words add neither a box nor a line break.
                if (lineText.length() > 0) {
                    selectedLines.add(line);
                    if (selectedText.length() > 0) {
                        selectedText.append('\n');
                    }
                    selectedText.append(lineText);
                }
            }
        });
    }

    private void pickAnnotation(float x, float y) {
        Annotation[] annotations;
        annotations = core.getAnnotations(page);
        pickedAnnotation = -1;
        pickedBox = null;
        // The last annotation holding the point wins, so with overlapping boxes the later one in
        // the list is picked.
        for (int i = 0; annotations != null && i < annotations.length; i++) {
            if (annotations[i].contains(x, y)) {
                pickedAnnotation = i;
                pickedBox = new RectF(annotations[i]);
            }
        }
    }

    String getSelectedText() {
        return selectedText.toString();
    }

    /** Four points per selected line, in the order PDF quad points take: top left, top right, bottom left, bottom right. */
    PointF[] getSelectionQuads() {
        // The core reduces each group of four to its bounding box, so only the grouping matters.
        PointF[] quads = new PointF[selectedLines.size() * 4];
        for (int i = 0; i < selectedLines.size(); i++) {
            RectF r = selectedLines.get(i);
            quads[i * 4] = new PointF(r.left, r.top);
            quads[i * 4 + 1] = new PointF(r.right, r.top);
            quads[i * 4 + 2] = new PointF(r.left, r.bottom);
            quads[i * 4 + 3] = new PointF(r.right, r.bottom);
        }
        return quads;
    }

    PointF[][] getArcs() {
        PointF[][] result = new PointF[arcs.size()][];
        for (int i = 0; i < arcs.size(); i++) {
            result[i] = arcs.get(i).toArray(new PointF[0]);
        }
        return result;
    }

    PointF getTextPoint() {
        return textPoint;
    }

    int getPickedAnnotation() {
        return pickedAnnotation;
    }

    /**
     * A picked annotation alone does not count as a pending edit.
     */
    boolean hasPendingEdit() {
        return !selectedLines.isEmpty() || !arcs.isEmpty() || textPoint != null;
    }

    /**
     * Also called from setPage when the page changes.
     */
    void clearEdits() {
        selectedLines.clear();
        selectedText.setLength(0);
        arcs.clear();
        textPoint = null;
        pickedAnnotation = -1;
        pickedBox = null;
        invalidate();
    }

    /** Renders one page into a new bitmap; cancelling aborts the drawing through its cookie. */
    private static class RenderTask implements CancellableTaskDefinition<Void, Bitmap> {
        private final MuPDFCore core;
        private final MuPDFCore.Cookie cookie;
        private final int page, width, height;
        private volatile boolean cancelled;
        private Bitmap bitmap;

        RenderTask(MuPDFCore core, int page, int width, int height) {
            this.core = core;
            // Each task gets its own cookie from the core, so cancelling one render leaves others
            // running.
            this.cookie = core.new Cookie();
            this.page = page;
            this.width = width;
            this.height = height;
        }

        @Override
        public void doCancel() {
            cancelled = true;
            cookie.abort();
        }

        /** Frees the bitmap of a render that is not shown. */
        @Override
        public void doCleanup() {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // Checked first so a task cancelled before it ran allocates no bitmap.
            if (cancelled) {
                return null;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            core.drawPage(bitmap, page, width, height, 0, 0, width, height, cookie);
            // A cancel during drawing returns null but leaves the bitmap in the field, where
            // doCleanup can recycle it.
            return cancelled ? null : bitmap;
        }
    }
}

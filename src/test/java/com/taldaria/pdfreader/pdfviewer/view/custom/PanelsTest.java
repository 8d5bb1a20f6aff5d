/*
 * Robolectric tests of three views. ThumbnailView and AnnotationListView are driven over a
 * MuPDFCore opened on a PDF built in a temporary folder; LoadingView is tested as an overlay on an
 * activity. Results from background work are awaited by polling: the test thread sleeps, then the
 * main looper is idled so that posted results land. Several tests subclass MuPDFCore so that
 * drawPage or getAnnotations blocks on a CountDownLatch, which freezes the background work at a
 * chosen page while the test inspects the adapter. The overlay tests cover focus in touch mode,
 * the back key, a show during the fade-out, and which activity the overlay holds after a hide.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.mupdf.Annotation;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCoreTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** ThumbnailView and AnnotationListView over a document the test makes; the LoadingView overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanelsTest {
    /**
     * Gives each test a fresh folder for its a.pdf; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity, already
     * taken through setup.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // Runs the main looper until the background task has handed its result over.
    private static void await(RecyclerView list, int rows) throws InterruptedException {
        // At most 200 rounds of a 20 ms sleep plus 100 ms of looper time; the loop waits until an
        // adapter is set, it reports the expected row count, and that many children are laid out.
        // On timeout it returns without failing, and the assertions that follow catch the problem.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows
                || list.getChildCount() != rows); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void thumbnailsListEveryPageAndAClickGoesToItsPage() throws Exception {
        MuPDFCore core = new MuPDFCore(activity, MuPDFCoreTest.makePdf(tmp.newFile("a.pdf"), 3).getPath());
        ThumbnailView view = new ThumbnailView(activity);
        activity.setContentView(view);
        final ArrayList<Integer> clicked = new ArrayList<>();
        view.setListener(new ThumbnailView.OnPageClickListener() {
            public void onClickPage(int page) {
                clicked.add(page);
            }
        });
        view.loadDocument(core);
        RecyclerView list = view.findViewById(R.id.recycler_thumb_list);
        await(list, 3);
        assertEquals(3, list.getChildCount());
        // Row labels count from 1, while the listener receives the 0-based page, so the second row
        // shows "2" and its click records 1.
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.page_number)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("[1]", clicked.toString());

        // Hiding slides the panel out of sight before it goes.
        view.hide();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
        // After 400 ms of looper time the panel is GONE, with its translationY equal to the
        // display width within 1 px.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, view.getTranslationY(), 1);
    }

    @Test
    public void aScrollRendersTheNextPagesOffTheMainThreadIntoTheList() throws Exception {
        // Synchronized because drawPage is called from background threads while the test thread
        // reads the list.
        final List<Thread> renderThreads = Collections.synchronizedList(new ArrayList<Thread>());
        final CountDownLatch go = new CountDownLatch(1);
        // Records the calling thread of every drawPage call. Pages from index 12 on are held until
        // go is released, but only on background threads, so a call on the main looper can never
        // block the thread the test needs to idle.
        MuPDFCore core = new MuPDFCore(activity, MuPDFCoreTest.makePdf(tmp.newFile("a.pdf"), 20).getPath()) {
            @Override
            public void drawPage(Bitmap bm, int page, int pageW, int pageH,
                                 int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
                renderThreads.add(Thread.currentThread());
                // The second batch waits in the background until the test watches the adapter.
                if (page >= 12 && Looper.myLooper() != Looper.getMainLooper()) {
                    try {
                        // The 10 s limit turns a missing release into a late render instead of a
                        // hung test.
                        go.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                super.drawPage(bm, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
            }
        };
        ThumbnailView view = new ThumbnailView(activity);
        activity.setContentView(view);
        view.loadDocument(core);
        RecyclerView list = view.findViewById(R.id.recycler_thumb_list);
        // Waits only for the adapter to exist, not for a row count, because the second batch is
        // still held.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        final List<String> changes = new ArrayList<>();
        // Registered before go is released, so the insertion of the held batch is recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) {
                changes.add("inserted " + start + " " + count);
            }

            public void onItemRangeRemoved(int start, int count) {
                changes.add("removed " + start + " " + count);
            }
        });
        // Lets the held drawPage calls for pages 12 to 19 continue.
        go.countDown();
        // The first 12 pages are in; a small scroll at the top (or the first layout) starts the
        // batch of the other 8.
        list.scrollBy(0, 5);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(20, list.getAdapter().getItemCount());
        // A single notification, an insert of 8 rows at position 12, shows the second batch is
        // appended with no removal or full reset of the first 12 rows.
        assertEquals("[inserted 12 8]", changes.toString());
        // Twenty calls for twenty pages means each page is rendered once, and none of the renders
        // ran on the main looper's thread.
        assertEquals(20, renderThreads.size());
        assertFalse(renderThreads.contains(Looper.getMainLooper().getThread()));
        // itemAt lays the list out 5000 px tall so that row 19 is bound even though it is off
        // screen; its label is 1-based.
        assertEquals("20", ((TextView) ToolTestSupport.itemAt(list, 19).findViewById(R.id.page_number)).getText().toString());
    }

    /** Lists a 3-page file's highlight on page 1 and ink and strike-out on page 3; events are recorded. */
    private AnnotationListView listAnnotations(final List<String> events) throws Exception {
        // Page index 1 gets no annotation, so only two page groups are expected (see the await for
        // 2).
        MuPDFCore core = new MuPDFCore(activity, MuPDFCoreTest.makePdf(tmp.newFile("a.pdf"), 3).getPath());
        // The four corners of a rectangle from (100,80) to (130,95), shared by the highlight and
        // the strike-out.
        PointF[] quad = {new PointF(100, 80), new PointF(130, 80), new PointF(130, 95), new PointF(100, 95)};
        core.addMarkupAnnotation(0, quad, Annotation.Type.HIGHLIGHT, Color.YELLOW);
        core.addInkAnnotation(2, new PointF[][]{{new PointF(10, 10), new PointF(50, 50)}}, Color.RED, 2);
        core.addMarkupAnnotation(2, quad, Annotation.Type.STRIKEOUT, Color.RED);

        AnnotationListView view = new AnnotationListView(activity);
        activity.setContentView(view);
        view.setListener(new AnnotationListView.AnnotationListener() {
            public void onClickDelete(int pageNumber, int position) {
                events.add("delete " + pageNumber + " " + position);
            }

            public void onClickItem(int pageNumber) {
                events.add("go " + pageNumber);
            }
        });
        view.loadAnnotations(core);
        await((RecyclerView) view.findViewById(R.id.rv_Pages), 2);
        return view;
    }

    @Test
    public void annotationsAreListedByPageAndDeletedThroughTheListener() throws Exception {
        final ArrayList<String> events = new ArrayList<>();
        AnnotationListView view = listAnnotations(events);
        RecyclerView pages = view.findViewById(R.id.rv_Pages);
        // The second group is page index 2, with a 1-based header.
        assertEquals("Page 3", ((TextView) pages.getChildAt(1).findViewById(R.id.tv_PageHeader)).getText().toString());
        RecyclerView third = pages.getChildAt(1).findViewById(R.id.rv_AnnotationList);
        // Page 3's rows come in the order the annotations were added: ink, then strike-out.
        assertEquals(2, third.getChildCount());
        assertEquals("Ink", ((TextView) third.getChildAt(0).findViewById(R.id.tv_Annotation)).getText().toString());
        assertEquals("Strikeout", ((TextView) third.getChildAt(1).findViewById(R.id.tv_Annotation)).getText().toString());

        // A row click reports only the page ("go 2"); its remove button reports the page and the
        // row within that page ("delete 2 1"). Page 1's only row then gives "delete 0 0".
        third.getChildAt(1).performClick();
        third.getChildAt(1).findViewById(R.id.remove_annotation).performClick();
        RecyclerView first = pages.getChildAt(0).findViewById(R.id.rv_AnnotationList);
        first.getChildAt(0).findViewById(R.id.remove_annotation).performClick();
        assertEquals("[go 2, delete 2 1, delete 0 0]", events.toString());
        // Once the deletions are applied, page 1's group is gone and only page 3 remains, and the
        // panel stays visible.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, pages.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void quickTapsOnDeleteRemoveEachAnnotationOnce() throws Exception {
        final ArrayList<String> events = new ArrayList<>();
        RecyclerView pages = listAnnotations(events).findViewById(R.id.rv_Pages);

        // A double tap on page 1's only annotation, then at once a delete on page 3, whose row has
        // just moved up.
        RecyclerView first = pages.getChildAt(0).findViewById(R.id.rv_AnnotationList);
        View remove = first.getChildAt(0).findViewById(R.id.remove_annotation);
        remove.performClick();
        remove.performClick();
        RecyclerView third = pages.getChildAt(1).findViewById(R.id.rv_AnnotationList);
        third.getChildAt(0).findViewById(R.id.remove_annotation).performClick();
        // The second tap on the same button adds no event, so each annotation is reported once.
        assertEquals("[delete 0 0, delete 2 0]", events.toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, pages.getAdapter().getItemCount());
        // With page 1's group removed, page 3's group is now the first child.
        third = pages.getChildAt(0).findViewById(R.id.rv_AnnotationList);
        assertEquals(1, third.getAdapter().getItemCount());
        assertEquals("Strikeout", ((TextView) third.getChildAt(0).findViewById(R.id.tv_Annotation)).getText().toString());
    }

    @Test
    public void aReloadLeavesTheListAsItIsUntilTheScanEnds() throws Exception {
        // getAndSet(false) in the override arms the hold for one scan only, so the first load runs
        // straight through.
        final AtomicBoolean pause = new AtomicBoolean(false);
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        MuPDFCore core = new MuPDFCore(activity, MuPDFCoreTest.makePdf(tmp.newFile("a.pdf"), 3).getPath()) {
            @Override
            public Annotation[] getAnnotations(int page) {
                // The second scan waits at page 2 until the test has looked at the list.
                if (page == 1 && pause.getAndSet(false)) {
                    // Tells the test that the background scan is now blocked at page index 1.
                    reached.countDown();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return super.getAnnotations(page);
            }
        };
        PointF[] quad = {new PointF(100, 80), new PointF(130, 80), new PointF(130, 95), new PointF(100, 95)};
        core.addMarkupAnnotation(0, quad, Annotation.Type.HIGHLIGHT, Color.YELLOW);
        core.addMarkupAnnotation(2, quad, Annotation.Type.STRIKEOUT, Color.RED);
        AnnotationListView view = new AnnotationListView(activity);
        activity.setContentView(view);
        view.loadAnnotations(core);
        RecyclerView pages = view.findViewById(R.id.rv_Pages);
        // The first load finishes unhindered, since pause is still false.
        await(pages, 2);

        pause.set(true);
        view.loadAnnotations(core);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Waits up to 10 s for the second scan to reach the hold; the 600 ms idle first lets
        // anything the reload posted run.
        assertTrue(reached.await(10, TimeUnit.SECONDS));
        try {
            // Mid-scan the list still holds what the adapter last announced.
            assertEquals(2, pages.getAdapter().getItemCount());
        } finally {
            // Released in finally so the background scan is never left blocked when the assertion
            // fails.
            release.countDown();
        }
        // After the release, the scan ends with the same two groups, page 3's header included.
        await(pages, 2);
        assertEquals("Page 3", ((TextView) pages.getChildAt(1).findViewById(R.id.tv_PageHeader)).getText().toString());
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theLoadingOverlayTakesTheFocusAndHoldsBackTheBackKey() {
        // A window made in touch mode, as on a phone that was last touched.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Built after touch mode is switched on, so this activity's window starts in touch mode.
        Activity touched = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView loading = LoadingView.getInstance(touched);
        loading.show(touched);
        idle(400);
        // In touch mode Android gives focus only to views focusable in touch mode, so the overlay
        // having focus here means it takes focus even after a touch.
        assertTrue(loading.isInTouchMode());
        assertTrue(loading.hasFocus());
        touched.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        touched.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A back press, down and up, leaves the activity running, so the overlay consumed the key.
        assertFalse(touched.isFinishing());
        // Hidden and idled so the overlay is detached before the test ends.
        loading.hide(null);
        idle(400);
    }

    @Test
    public void aShowDuringTheFadeOutKeepsTheOverlayUp() {
        LoadingView loading = LoadingView.getInstance(activity);
        loading.show(activity);
        idle(400);
        // A one-element array, since the anonymous listener can only change the contents of an
        // effectively final local.
        final int[] hidden = {0};
        loading.hide(new LoadingView.OnHideListener() {
            public void onHidden() {
                hidden[0]++;
            }
        });
        // Shown again while the fade-out has begun but not ended.
        LoadingView.getInstance(activity).show(activity);
        idle(400);
        // The listener of the interrupted hide still runs exactly once, while the overlay stays
        // attached, fully opaque and focused.
        assertEquals(1, hidden[0]);
        assertTrue(loading.isShowing());
        assertNotNull(loading.getParent());
        assertEquals(1f, loading.getAlpha(), 0.01f);
        assertTrue(loading.hasFocus());
        loading.hide(null);
        idle(400);
        // A later hide runs to the end and detaches the overlay.
        assertNull(loading.getParent());
    }

    @Test
    public void theOverlayLetsGoOfItsActivityOnceHidden() {
        LoadingView loading = LoadingView.getInstance(activity);
        loading.show(activity);
        idle(400);
        loading.hide(null);
        idle(400);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView again = LoadingView.getInstance(next);
        // assertSame checks identity: once a hide has completed, getInstance for a new activity
        // yields an overlay whose context is that new activity.
        assertSame(next, again.getContext());
        again.show(next);
        idle(400);
        again.hide(null);
        idle(400);
    }
}

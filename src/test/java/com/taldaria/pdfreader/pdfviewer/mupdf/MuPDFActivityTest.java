/*
 * End-to-end Robolectric tests of the MuPDF-based viewer, started as ShowPdfActivity with the same
 * extras MainActivity uses. makePdf writes a known three-page PDF with PDFBox, so pixel colours,
 * word positions and search hits can be predicted. Pages are rendered and found asynchronously, so
 * waitFor repeatedly advances the main looper and sleeps in real time until a condition holds. The
 * page, click, goTo and annotationRow helpers drive the UI the way a user would, and some tests
 * then open a fresh MuPDFCore on the same file to check what was saved. The tests cover rendering,
 * go-to-page, an unreadable file, search, highlight and ink annotations, favourites and copying
 * text.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.activity.ShowPdfActivity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.view.dialog.NoFoundDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MuPDFActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Three A6 pages; each has a black box at (20,20)-(80,80) points from the top-left and "page N"; page 2 adds "alpha beta". */
    private File makePdf() throws Exception {
        // TemporaryFolder.newFile throws if the file already exists, so each test can call makePdf
        // only once.
        File file = tmp.newFile("doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // PDF coordinates start at the bottom-left, so a box 20 to 80 points from the
                    // top starts at y = h - 80 and is 60 points tall.
                    float h = page.getMediaBox().getHeight();
                    cs.addRect(20, h - 80, 60, 60);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 20);
                    // The text baseline sits 150 points below the top edge, well clear of the box.
                    cs.newLineAtOffset(20, h - 150);
                    // Only page 2 (i == 1) reads "page 2 alpha beta", the one four-word line that
                    // dragOverAlphaBeta looks for.
                    cs.showText("page " + (i + 1) + (i == 1 ? " alpha beta" : ""));
                    cs.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    /** Starts the viewer as MainActivity does. */
    private Activity open(File file) {
        PdfEntityModel pdf = new PdfEntityModel();
        pdf.setPath(file.getPath());
        pdf.setName(file.getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPdfActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(file));
        intent.putExtra("SEND_FILE_PDF", pdf);
        // IS_OPEN_FROM_DEVICE is false here, unlike the intent OpenFromDeviceActivity is expected
        // to send.
        intent.putExtra("IS_OPEN_FROM_DEVICE", false);
        return Robolectric.buildActivity(ShowPdfActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives the condition 20 seconds of wall-clock time; after that the assertion fails with
        // "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper's fake clock forward 50 ms, then sleeps 20 ms of real
            // time so work on other threads can also progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The shown page view of the given page, once rendered. */
    private static PageView page(Activity activity, final int page) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.rv_pages);
        // A one-element array lets the anonymous Callable hand the found view back to this method.
        final PageView[] found = new PageView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewByPosition returns null until the page is laid out, and a PageView only
                // counts once its bitmap is set, so the wait ends after rendering rather than
                // after layout.
                View view = list.getLayoutManager().findViewByPosition(page);
                found[0] = view instanceof PageView && ((PageView) view).bitmap != null ? (PageView) view : null;
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running the queued main-looper tasks makes the click's effects, such as a dialog or a
        // mode change, visible to the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags over the words of page 2's line, after its first word, in page points. */
    private static void dragOverAlphaBeta(PageView view, File file) throws Exception {
        TextWord[] line = null;
        // A separate MuPDFCore reads the text lines of page index 1 and keeps the last four-word
        // line; if none is found, line stays null and the next line throws.
        for (TextWord[] l : new MuPDFCore(view.getContext(), file.getPath()).textLines(1)) {
            if (l.length == 4) line = l;
        }
        // Word 2 is "alpha" and word 3 is "beta", so the drag starts 1 point left of alpha and
        // ends 1 point right of beta, leaving "page 2" out of the selection.
        float[][] points = {{line[2].left - 1, line[2].top + 1}, {line[3].right + 1, line[3].bottom - 1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Math.min maps DOWN (i=0) to the start point, and MOVE and UP (i=1, 2) to the end
            // point.
            float[] p = points[Math.min(i, 1)];
            // Page points become view pixels as offset + point * scale, the same mapping the ink
            // test uses.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i],
                    view.offsetX + p[0] * view.scale, view.offsetY + p[1] * view.scale, 0));
        }
    }

    @Test
    public void showsRenderedPagesAndGoesToAPage() throws Exception {
        Activity activity = open(makePdf());
        PageView first = page(activity, 0);
        Bitmap bm = first.bitmap;
        // Bitmap pixels per PDF point across the A6 page width of 297.6 points; a 595-pixel bitmap
        // gives about 2.0, so point (50,50) lands near pixel (99,99).
        float perPoint = bm.getWidth() / 297.6f;
        // Point (50,50) lies inside the black box (20 to 80) and must be dark, while (150,50) lies
        // to its right on white paper; the same factor is used for y.
        assertTrue(Color.red(bm.getPixel((int) (50 * perPoint), (int) (50 * perPoint))) < 60);
        assertTrue(Color.red(bm.getPixel((int) (150 * perPoint), (int) (50 * perPoint))) > 200);

        click(activity, R.id.tv_go_page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_go_page)).setText("9");
        dialog.findViewById(R.id.tv_go_page_ok).performClick();
        // The dialog takes 1-based numbers, so 9 is out of range for 3 pages and the toast is
        // formatted with 9 and 3.
        assertEquals(activity.getString(R.string.txt_page_out_of_range, 9, 3), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_go_page)).setText("3");
        dialog.findViewById(R.id.tv_go_page_ok).performClick();
        // Entering 3 must show page index 2, and the label reads "3 / 3".
        assertEquals(2, page(activity, 2).page);
        assertEquals("3 / 3", ((TextView) activity.findViewById(R.id.tv_page_number)).getText().toString());
    }

    @Test
    public void anUnreadableFileSaysSoAndCloses() throws Exception {
        // A zero-byte file must produce the cannot-open toast and close the activity.
        Activity activity = open(tmp.newFile("empty.pdf"));
        assertEquals(activity.getString(R.string.txt_cannot_open_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchGoesToAHitOrSaysNoneFound() throws Exception {
        final Activity activity = open(makePdf());
        click(activity, R.id.tv_search);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("BETA");
        click(activity, R.id.tv_find);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SearchTaskResult.get() != null;
            }
        });
        // pageNumber is 0-based, so 1 is page 2, which holds one hit.
        assertEquals(1, SearchTaskResult.get().pageNumber);
        assertEquals(1, SearchTaskResult.get().searchBoxes.length);
        assertEquals(1, page(activity, 1).page);

        ((EditText) activity.findViewById(R.id.edt_search)).setText("zebra");
        click(activity, R.id.tv_find);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NoFoundDialog;
            }
        });
        // After a miss, the shared search result must be cleared, and the not-found dialog names
        // the query.
        assertNull(SearchTaskResult.get());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_found_message);
        assertEquals(activity.getString(R.string.txt_no_found, "zebra"), message.getText().toString());
    }

    @Test
    public void highlightIsListedSavedAndDeleted() throws Exception {
        File file = makePdf();
        Activity activity = open(file);
        // goTo runs before the drag so that page index 1 gets shown and rendered, and page() can
        // then return it.
        goTo(activity, 1);
        click(activity, R.id.tv_highlight);
        dragOverAlphaBeta(page(activity, 1), file);
        click(activity, R.id.tv_done_mode);
        assertNotNull(annotationRow(activity));

        click(activity, R.id.tv_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_ok).performClick();
        assertTrue(activity.isFinishing());

        // Reopening the same file after saving checks that the highlight was written into the PDF
        // rather than only kept in memory.
        activity = open(file);
        View row = annotationRow(activity);
        assertEquals(activity.getString(R.string.highlight), ((TextView) row.findViewById(R.id.tv_Annotation)).getText().toString());
        row.findViewById(R.id.remove_annotation).performClick();
        // The 600 ms idle gives the removal time to finish before the list is searched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(find(activity.findViewById(R.id.annotation_list_view), R.id.tv_Annotation));
        click(activity, R.id.tv_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_ok).performClick();
        // A fresh core reading page index 1 confirms that the second save wrote the deletion to
        // the file.
        assertEquals(0, new MuPDFCore(activity, file.getPath()).getAnnotations(1).length);
    }

    @Test
    public void inkDrawnWithAFingerIsListedAndDontSaveDropsIt() throws Exception {
        File file = makePdf();
        Activity activity = open(file);
        click(activity, R.id.tv_ink);
        PageView view = page(activity, 0);
        long t = SystemClock.uptimeMillis();
        // These are page points (x, y), each used by one of DOWN, MOVE and UP, giving a small
        // V-shaped stroke on page index 0.
        float[][] points = {{30, 100}, {60, 120}, {90, 100}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i],
                    view.offsetX + points[i][0] * view.scale, view.offsetY + points[i][1] * view.scale, 0));
        }
        click(activity, R.id.tv_done_mode);
        View row = annotationRow(activity);
        assertEquals(activity.getString(R.string.ink), ((TextView) row.findViewById(R.id.tv_Annotation)).getText().toString());

        // Reset so that the null check below only sees dialogs opened from this point on.
        ShadowDialog.reset();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The first back press must not open the save dialog; only the second one does.
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_dont).performClick();
        assertTrue(activity.isFinishing());
        // Choosing not to save must leave page index 0 with no annotations in the file.
        assertEquals(0, new MuPDFCore(activity, file.getPath()).getAnnotations(0).length);
    }

    @Test
    public void favoriteTurnsOnAndOffForTheOpenFile() throws Exception {
        File file = makePdf();
        Activity activity = open(file);
        click(activity, R.id.tv_favorite);
        // Favourites are keyed by the file path, and each click toggles membership for the open
        // file.
        assertTrue(FavoritesStore.getFavoriteList(activity).contains(file.getPath()));
        click(activity, R.id.tv_favorite);
        assertFalse(FavoritesStore.getFavoriteList(activity).contains(file.getPath()));
    }

    @Test
    public void copyPutsTheSelectedWordsOnTheClipboard() throws Exception {
        File file = makePdf();
        Activity activity = open(file);
        goTo(activity, 1);
        click(activity, R.id.tv_copy_text);
        dragOverAlphaBeta(page(activity, 1), file);
        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the dragged words reach the clipboard, which leaves out "page 2".
        assertEquals("alpha beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * page is 0-based and the dialog takes 1-based numbers, so it enters page + 1; it does not
     * wait for rendering.
     */
    private static void goTo(Activity activity, int page) throws Exception {
        click(activity, R.id.tv_go_page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_go_page)).setText(String.valueOf(page + 1));
        dialog.findViewById(R.id.tv_go_page_ok).performClick();
    }

    /** Opens the annotation list and returns its first annotation's row. */
    private static View annotationRow(Activity activity) throws Exception {
        click(activity, R.id.tv_annotations);
        // The wait ends once the list holds any tv_Annotation view; the row returned is that
        // view's parent.
        final View list = activity.findViewById(R.id.annotation_list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(list, R.id.tv_Annotation) != null;
            }
        });
        return (View) find(list, R.id.tv_Annotation).getParent();
    }

    /**
     * Depth-first, pre-order search that checks the view itself before its children; it returns
     * the first view with the id, or null if there is none.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Checks MuPDFCore against small PDFs that PDFBox writes on the fly. The tests cover the page
 * count and size, drawing a patch of a scaled page into a bitmap, case-insensitive search, word
 * lines and box selection, and adding, saving, reloading and deleting annotations. makePdf writes
 * into the test's temporary folder and open wraps that path in a new core, so each test starts
 * from a fresh file. The annotation test calls save and onDestroy and then reopens the same file,
 * so its checks read what was written to disk. Most pixel checks compare one colour channel with a
 * threshold rather than an exact value, so edge blending does not fail them.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuPDFCoreTest {
    /**
     * Each test gets its own directory, which is removed afterwards, so every test can reuse the
     * name "a.pdf".
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Letter pages; page 0 has a black box at (20,10)-(60,40) points from the top-left and two lines of text. */
    public static File makePdf(File file, int pages) throws Exception {
        // The document is closed when this block ends, after the save at its end.
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                // Only page 0 gets content; the other pages stay blank.
                if (i > 0) continue;
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // PDF y runs upward from the bottom of the 792-point page. A box 10 to 40
                    // points below the top therefore starts at y 792 - 40 = 752 and is 30 high,
                    // and it spans x 20 to 60.
                    cs.addRect(20, 792 - 40, 40, 30);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    // The first baseline is 700 up from the bottom, which is 92 points from the
                    // top.
                    cs.newLineAtOffset(100, 700);
                    // "beta" occurs twice, once capitalised, which the search test needs. This
                    // line has four words and the next line has two.
                    cs.showText("alpha Beta gamma beta");
                    // The offset is relative to the start of the previous line, so the second
                    // baseline is at 650, which is 142 points from the top.
                    cs.newLineAtOffset(0, -50);
                    cs.showText("delta epsilon");
                    cs.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    private MuPDFCore open(File file) throws Exception {
        // The core is built from the application context and the file path; a file that is not a
        // PDF makes this throw.
        return new MuPDFCore(RuntimeEnvironment.getApplication(), file.getPath());
    }

    @Test
    public void countsPagesAndRendersTheBoxInPlace() throws Exception {
        MuPDFCore core = open(makePdf(tmp.newFile("a.pdf"), 3));
        assertEquals(3, core.countPages());
        // Letter is 612 by 792 points, and the size is reported in those points.
        assertEquals(new PointF(612, 792), core.getPageSize(0));

        // Page at twice its size; the patch starts at page pixel (40, 20), the box's corner.
        Bitmap bm = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // The full page is drawn at 1224 by 1584 pixels, but only the 100 by 50 patch at (40, 20)
        // goes into the bitmap. That origin is the box corner (20, 10) times two.
        core.drawPage(bm, 0, 1224, 1584, 40, 20, 100, 50, core.new Cookie());
        // Patch pixel (x, y) is page point ((40 + x) / 2, (20 + y) / 2); the box ends at x 60.
        assertTrue(Color.red(bm.getPixel(2, 2)) < 60);
        // Pixel (75, 10) maps to (57.5, 15), still inside the box, which ends at x 60.
        assertTrue(Color.red(bm.getPixel(75, 10)) < 60);
        // Pixel (85, 10) maps to (62.5, 15), just right of the box, so it is white.
        assertTrue(Color.red(bm.getPixel(85, 10)) > 200);
        // Pixel (90, 45) maps to (65, 32.5), which is outside the box and below both text lines.
        assertTrue(Color.red(bm.getPixel(90, 45)) > 200);

        // The cookie is aborted before the call, so no drawing takes place.
        Bitmap aborted = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        MuPDFCore.Cookie cookie = core.new Cookie();
        cookie.abort();
        core.drawPage(aborted, 0, 1224, 1584, 40, 20, 100, 50, cookie);
        // Pixel (20, 20) maps to page point (30, 20), inside the box, yet it stays 0, the value of
        // a fresh ARGB_8888 bitmap.
        assertEquals(0, aborted.getPixel(20, 20));
    }

    @Test
    public void searchGivesOneBoxPerHitIgnoringCase() throws Exception {
        MuPDFCore core = open(makePdf(tmp.newFile("a.pdf"), 1));
        // The uppercase query matches both "Beta" and "beta", and the hits come left to right.
        RectF[] hits = core.searchPage(0, "BETA");
        assertEquals(2, hits.length);
        // The text starts at x 100, and the first hit ends before the second begins.
        assertTrue(hits[0].left > 100 && hits[0].right < hits[1].left);
        // The baseline is at 792 - 700 = 92 points from the top.
        assertTrue(hits[0].top > 80 && hits[0].top < 85 && hits[0].bottom > 92 && hits[0].bottom < 96);
        // A query that spans the space between two words still counts as one hit.
        assertEquals(1, core.searchPage(0, "gamma beta").length);
        // No match gives an empty array rather than null, since its length is read.
        assertEquals(0, core.searchPage(0, "zeta").length);
    }

    @Test
    public void selectorOverABoxGivesTheWordsInIt() throws Exception {
        MuPDFCore core = open(makePdf(tmp.newFile("a.pdf"), 1));
        // Each TextWord is also a RectF with its string in w, and the result holds one array per
        // text line.
        TextWord[][] lines = core.textLines(0);
        assertEquals(2, lines.length);
        assertEquals("alpha", lines[0][0].w);
        assertEquals(4, lines[0].length);
        assertEquals("epsilon", lines[1][1].w);

        // From inside "Beta" on the first line to inside "delta" on the second.
        RectF beta = lines[0][1];
        RectF delta = lines[1][0];
        final ArrayList<String> words = new ArrayList<>();
        // The selection runs from the centre of "Beta" to the centre of "delta". On the first line
        // it takes Beta through the end of the line; on the second it takes the start of the line
        // through delta. The processor records "|" at each line start and ignores line ends.
        new TextSelector(lines, new RectF(beta.centerX(), beta.centerY(), delta.centerX(), delta.centerY()))
                .select(new TextProcessor() {
                    public void onStartLine() {
                        words.add("|");
                    }

                    public void onWord(TextWord word) {
                        words.add(word.w);
                    }

                    public void onEndLine() {
                    }
                });
        // "alpha" lies before the start point and "epsilon" after the end point, so neither is
        // selected.
        assertEquals("[|, Beta, gamma, beta, |, delta]", words.toString());
    }

    @Test
    public void highlightIsListedSavedAndDeleted() throws Exception {
        File file = makePdf(tmp.newFile("a.pdf"), 2);
        MuPDFCore core = open(file);
        assertEquals(0, core.getAnnotations(0).length);
        // This is the rectangle of the first word, "alpha". Its top is less than its bottom, as y
        // runs downward.
        RectF w = core.textLines(0)[0][0];
        // The quad runs bottom-left, bottom-right, top-right, top-left around the word.
        core.addMarkupAnnotation(0, new PointF[]{new PointF(w.left, w.bottom), new PointF(w.right, w.bottom),
                new PointF(w.right, w.top), new PointF(w.left, w.top)}, Annotation.Type.HIGHLIGHT, Color.YELLOW);
        // Adding an annotation marks the document as changed, and a save clears the flag again.
        assertTrue(core.hasChanges());
        core.save();
        assertFalse(core.hasChanges());
        // The core is released before the same file is opened a second time.
        core.onDestroy();

        core = open(file);
        Annotation[] annotations = core.getAnnotations(0);
        assertEquals(1, annotations.length);
        assertEquals(Annotation.Type.HIGHLIGHT, annotations[0].type);
        // The appearance widens the rectangle a little round the quad.
        assertTrue(annotations[0].contains(w) && annotations[0].left > w.left - 5);
        assertEquals(0, core.getAnnotations(1).length);
        // The highlight is drawn: yellow over the word, white to its left.
        Bitmap bm = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        // At 612 by 792 pixels the scale is one, so bitmap pixels equal page points.
        core.drawPage(bm, 0, 612, 792, 0, 0, 612, 792, core.new Cookie());
        // This pixel is just inside the word's top-left corner. Yellow has high red and low blue.
        int over = bm.getPixel((int) w.left + 2, (int) (w.top + 1));
        assertTrue(Color.blue(over) < 100 && Color.red(over) > 200);
        // Five points left of "alpha" there is no text or highlight, so the page shows plain
        // white.
        assertEquals(Color.WHITE, bm.getPixel((int) w.left - 5, (int) w.centerY()));

        // The arguments are the page and the annotation's index in getAnnotations.
        core.deleteAnnotation(0, 0);
        assertTrue(core.hasChanges());
        core.save();
        core.onDestroy();
        // After the delete has been saved, a reopened file lists no annotations.
        assertEquals(0, open(file).getAnnotations(0).length);
    }

    @Test
    public void inkAndFreeTextAreListedByKind() throws Exception {
        MuPDFCore core = open(makePdf(tmp.newFile("a.pdf"), 1));
        // This is a single stroke of two points, in red, with width 2.
        core.addInkAnnotation(0, new PointF[][]{{new PointF(300, 300), new PointF(350, 320)}}, Color.RED, 2);
        core.addFreeTextAnnotation(0, new RectF(300, 400, 400, 430), "note", Color.BLUE, 12);
        Annotation[] annotations = core.getAnnotations(0);
        // The annotations are listed in the order they were added on this page.
        assertEquals(Annotation.Type.INK, annotations[0].type);
        assertTrue(annotations[0].contains(350, 320));
        assertEquals(Annotation.Type.FREETEXT, annotations[1].type);
        // Android's RectF.equals compares classes, so the annotation is first copied into a plain
        // RectF.
        assertEquals(new RectF(300, 400, 400, 430), new RectF(annotations[1]));
        // Both are drawn: a red stroke, blue letters on no background.
        Bitmap bm = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        core.drawPage(bm, 0, 612, 792, 0, 0, 612, 792, core.new Cookie());
        // Point (325, 310) is the midpoint of the stroke from (300, 300) to (350, 320).
        assertEquals(Color.RED, bm.getPixel(325, 310));
        int blue = 0, white = 0;
        // These loops scan the 100 by 30 free-text box, which is 3000 pixels.
        for (int x = 300; x < 400; x++) {
            for (int y = 400; y < 430; y++) {
                int c = bm.getPixel(x, y);
                blue += Color.blue(c) > 200 && Color.red(c) < 60 ? 1 : 0;
                white += c == Color.WHITE ? 1 : 0;
            }
        }
        // More than 10 blue pixels show the letters were drawn. More than 2000 white pixels show
        // no fill was painted behind them.
        assertTrue(blue > 10 && white > 2000);
    }

    @Test
    public void aFileThatIsNoPdfThrows() throws Exception {
        File file = tmp.newFile("not.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // These bytes are not a PDF, so opening the file must throw.
            out.write("not a pdf".getBytes("US-ASCII"));
        }
        try {
            open(file);
            // fail() throws an AssertionError, which is an Error and not an Exception, so the
            // catch below does not swallow it.
            fail();
        } catch (Exception expected) {
        }
    }
}

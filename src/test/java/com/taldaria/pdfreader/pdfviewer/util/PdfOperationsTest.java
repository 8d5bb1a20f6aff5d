/*
 * Runs each PdfOperations call on small PDFs written with OpenPDF. It checks the results through
 * the callback and through PdfFileHelper's static allPdfs and thumbnails lists. Every page of a
 * source PDF gets its own width, so reading the widths back with PdfReader shows which source
 * pages reached an output file, and in what order. setUp initialises PdfFileHelper and clears both
 * static lists, because the tests count what each operation adds. The assertions read the
 * callback's fields straight after each call returns, so the operations must report before they
 * return.
 */
package com.taldaria.pdfreader.pdfviewer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfOperationsTest {
    private Context context;
    /**
     * This is a Boolean so that null can mean "not called yet"; the missing-file test resets it to
     * null between calls.
     */
    private Boolean success;
    private String path;
    /**
     * The callback keeps the last outcome. path is the output file, or the output folder for split
     * and extract, and it is "" on failure.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(boolean ok, String result) {
            success = ok;
            path = result;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PdfFileHelper.init(context);
        PdfFileHelper.allPdfs.clear();
        PdfFileHelper.thumbnails.clear();
    }

    /** A PDF whose pages have the given widths (points), so that pages can be told apart. */
    private PdfEntityModel pdf(String name, int... widths) throws Exception {
        File file = new File(context.getCacheDir(), name + ".pdf");
        // The constructor sets the first page's size, and later sizes are set before each newPage.
        Document document = new Document(new Rectangle(widths[0], 200));
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 0; i < widths.length; i++) {
            if (i > 0) {
                document.setPageSize(new Rectangle(widths[i], 200));
                document.newPage();
            }
            // The paragraph puts content on each page; its text is not checked.
            document.add(new Paragraph("page " + (i + 1)));
        }
        document.close();
        PdfEntityModel model = new PdfEntityModel();
        model.setName(name);
        model.setPath(file.getPath());
        return model;
    }

    private static int[] widths(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        int[] widths = new int[reader.getNumberOfPages()];
        for (int i = 0; i < widths.length; i++) {
            // PdfReader counts pages from 1, and rounding turns a width such as 301.0 into 301.
            widths[i] = Math.round(reader.getPageSize(i + 1).getWidth());
        }
        reader.close();
        return widths;
    }

    private File[] outputs() {
        // The files in the output folder are sorted by name so their order is stable. That holds
        // for the single-digit page names used here.
        File[] files = new File(path).listFiles();
        Arrays.sort(files);
        return files;
    }

    /**
     * Each int[] is {first, last}: 1-based and inclusive, so {3, 3} is page 3 alone.
     */
    private static ArrayList<int[]> ranges(int[]... ranges) {
        return new ArrayList<>(Arrays.asList(ranges));
    }

    @Test
    public void mergeAppendsEveryPageInListOrderAndAddsTheResult() throws Exception {
        ArrayList<PdfEntityModel> sources = new ArrayList<>(Arrays.asList(pdf("a", 301, 302), pdf("b", 401)));
        PdfOperations.mergePdfs(context, callback, sources, "joined");

        assertTrue(success);
        // The merged file goes in mergeDir under the given name plus ".pdf".
        assertTrue(path.startsWith(PdfFileHelper.mergeDir) && path.endsWith("/joined.pdf"));
        // Pages follow the list order: both pages of a, then b.
        assertArrayEquals(new int[]{301, 302, 401}, widths(new File(path)));
        // The merged file is added to allPdfs with one thumbnail.
        assertEquals(1, PdfFileHelper.allPdfs.size());
        assertEquals("joined", PdfFileHelper.allPdfs.get(0).getName());
        assertEquals(1, PdfFileHelper.thumbnails.size());
    }

    @Test
    public void splitAllPagesWritesOneFilePerPage() throws Exception {
        // For a split the callback's path is the folder holding the outputs.
        PdfOperations.splitAllPages(context, callback, pdf("a", 301, 302, 303));

        assertTrue(success);
        File[] files = outputs();
        assertEquals(3, files.length);
        for (int i = 0; i < 3; i++) {
            assertEquals("a_page" + (i + 1) + ".pdf", files[i].getName());
            // Width 301 + i shows that file i holds page i + 1.
            assertArrayEquals(new int[]{301 + i}, widths(files[i]));
        }
        // Each output file is added to allPdfs.
        assertEquals(3, PdfFileHelper.allPdfs.size());
    }

    @Test
    public void extractRangesPutsAllRangesInOneFileInListOrder() throws Exception {
        // With ranges {3,3} then {1,2}, the widths come back 303, 301, 302. The order of the list
        // wins over page order.
        PdfOperations.extractRanges(context, callback, pdf("a", 301, 302, 303), ranges(new int[]{3, 3}, new int[]{1, 2}));

        assertTrue(success);
        File[] files = outputs();
        assertEquals(1, files.length);
        assertArrayEquals(new int[]{303, 301, 302}, widths(files[0]));
    }

    @Test
    public void splitRangesWritesOneFilePerRange() throws Exception {
        PdfOperations.splitRanges(context, callback, pdf("a", 301, 302, 303), ranges(new int[]{1, 2}, new int[]{3, 3}));

        assertTrue(success);
        File[] files = outputs();
        assertEquals(2, files.length);
        // Output files are numbered per range, starting at (1).
        assertTrue(files[0].getName().endsWith("(1).pdf"));
        assertArrayEquals(new int[]{301, 302}, widths(files[0]));
        assertArrayEquals(new int[]{303}, widths(files[1]));
        assertEquals(2, PdfFileHelper.allPdfs.size());
    }

    @Test
    public void extractPagesTakesZeroBasedPagesInListOrder() throws Exception {
        // The indices count from 0, so 2 and 0 are pages 3 and 1, in that order.
        PdfOperations.extractPages(context, callback, pdf("a", 301, 302, 303), new ArrayList<>(Arrays.asList(2, 0)));

        assertTrue(success);
        File[] files = outputs();
        assertEquals(1, files.length);
        assertArrayEquals(new int[]{303, 301}, widths(files[0]));
    }

    @Test
    public void imagesToPdfGivesOnePagePerImage() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File image = new File(context.getCacheDir(), "image" + i + ".png");
            // The two images are 200 and 300 pixels wide.
            ImageIO.write(new BufferedImage(200 + 100 * i, 100, BufferedImage.TYPE_INT_RGB), "png", image);
            images.add(image.getPath());
        }
        PdfOperations.imagesToPdf(context, callback, images);

        assertTrue(success);
        assertTrue(path.startsWith(PdfFileHelper.convertFromImageDir));
        assertEquals(2, widths(new File(path)).length);
        assertEquals(1, PdfFileHelper.allPdfs.size());
    }

    @Test
    public void aMissingFileReportsFailure() throws Exception {
        PdfEntityModel missing = new PdfEntityModel();
        missing.setName("missing");
        missing.setPath(new File(context.getCacheDir(), "missing.pdf").getPath());

        // One source exists and one does not. The whole merge fails with an empty path.
        PdfOperations.mergePdfs(context, callback, new ArrayList<>(Arrays.asList(pdf("a", 301), missing)), "joined");
        assertEquals(Boolean.FALSE, success);
        assertEquals("", path);

        // The reset ensures the next assertions see the split's own report.
        success = null;
        PdfOperations.splitAllPages(context, callback, missing);
        assertEquals(Boolean.FALSE, success);
        assertEquals("", path);
        // Neither failed call adds anything to allPdfs.
        assertEquals(0, PdfFileHelper.allPdfs.size());
    }
}

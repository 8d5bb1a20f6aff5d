/*
 * Tests how PdfFileHelper scans external storage, copies content URIs and formats file sizes. The
 * scan test builds PDFs in nested folders beside a text file, and it marks one PDF as a favourite
 * and one as recent through FavoritesStore. It then checks that loadPdfList returns both with
 * those flags, and that the static thumbnails list lines up index by index with the returned list.
 * The URI test registers a stream with Robolectric's content resolver shadow, so the copies can be
 * compared byte for byte.
 */
package com.taldaria.pdfreader.pdfviewer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfFileHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static File makePdf(File file, PDRectangle size) throws Exception {
        // This creates the missing folders, such as Docs/Deep/er, before the save.
        file.getParentFile().mkdirs();
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage(size));
        doc.save(file);
        doc.close();
        return file;
    }

    @Test
    public void loadPdfListFindsNestedPdfsWithAlignedThumbnails() throws Exception {
        // Without these permissions hasStoragePermission would be false for the scan.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        File tall = makePdf(new File(root, "Docs/tall.pdf"), PDRectangle.A4);
        // A4 with width and height swapped is landscape, so this file's thumbnail must be wider
        // than it is tall.
        File wide = makePdf(new File(root, "Docs/Deep/er/wide.pdf"),
                new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
        // A file that is not a PDF in the same folder must be left out of the list.
        new File(root, "Docs/notes.txt").createNewFile();
        FavoritesStore.saveFavorites(app, new ArrayList<>(Arrays.asList(tall.getPath())));
        FavoritesStore.saveRecentList(app, new ArrayList<>(Arrays.asList(wide.getPath())));

        assertTrue(PdfFileHelper.hasStoragePermission(app));
        ArrayList<PdfEntityModel> pdfs = PdfFileHelper.loadPdfList(app);

        // Only the two PDFs are found, one of them three folders deep.
        assertEquals(2, pdfs.size());
        assertEquals(2, PdfFileHelper.thumbnails.size());
        for (int i = 0; i < pdfs.size(); i++) {
            PdfEntityModel pdf = pdfs.get(i);
            boolean isTall = pdf.getPath().equals(tall.getPath());
            // The name is the file name without ".pdf".
            assertEquals(isTall ? "tall" : "wide", pdf.getName());
            assertEquals(new File(pdf.getPath()).length(), pdf.getSize());
            assertEquals(isTall ? 1 : 0, pdf.getFavorite());
            assertEquals(isTall ? 0 : 1, pdf.getRecent());
            // Thumbnail i must belong to PDF i, which its orientation shows.
            Bitmap thumb = PdfFileHelper.thumbnails.get(i);
            assertEquals(isTall, thumb.getHeight() > thumb.getWidth());
        }
        // Only the file saved as recent appears in recentPdfs.
        assertEquals(1, PdfFileHelper.recentPdfs.size());
        assertEquals(wide.getPath(), PdfFileHelper.recentPdfs.get(0).getPath());
    }

    @Test
    public void contentUriIsCopiedAndBadOneGivesEmpty() throws Exception {
        // The bytes only need to look like a PDF header for a copy test.
        byte[] bytes = "%PDF-1.4 test".getBytes("UTF-8");
        Uri uri = Uri.parse("content://some.provider/files/report.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

        // A content URI with no file path behind it gives "", not null.
        assertEquals("", PdfFileHelper.getPathFromUri(app, uri));
        // The copy keeps the URI's last segment as its file name.
        String path = PdfFileHelper.copyUriToFilesDir(uri, app);
        assertEquals("report.pdf", new File(path).getName());
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));

        // No stream is registered for this provider, so each call must return "" rather than
        // throw.
        Uri bad = Uri.parse("content://no.such.provider/x.pdf");
        assertEquals("", PdfFileHelper.copyUriToFilesDir(bad, app));
        assertEquals("", PdfFileHelper.copyUriToPdfDir(app, bad));
        assertEquals("", PdfFileHelper.getDataPath(app, bad));
    }

    @Test
    public void formatFileSizeOnBytesKbAndMb() {
        assertEquals("512 B", PdfFileHelper.formatFileSize(app, 512));
        // Units are 1000-based: 1500 bytes is 1.50 kB, and 2,500,000 bytes is 2.50 MB.
        assertEquals("1.50 kB", PdfFileHelper.formatFileSize(app, 1500));
        assertEquals("2.50 MB", PdfFileHelper.formatFileSize(app, 2_500_000));
    }
}

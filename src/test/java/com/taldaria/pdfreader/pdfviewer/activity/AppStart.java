/*
 * Drives an activity to a settled screen under Robolectric with native graphics and writes its
 * decor view as a PNG. The idle helper alternates virtual main-looper time with short real sleeps,
 * so the app's background threads can finish and post their results. The -Dpdf property chooses
 * between the two start paths, and both end in one shared drawing step.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.taldaria.pdfreader.pdfviewer.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does, under Robolectric, and writes a picture of the screen (the
 * README's start command; not part of the test suite). Without -Dpdf: PDFReaderApplication and
 * MainActivity on a storage holding a few PDFs made here, through the intro and the storage
 * permission. With -Dpdf=FILE: OpenFromDeviceActivity on that file, then the viewer it starts.
 * -Dpng=OUT names the picture (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The application whose shadow is used to grant the storage permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each 50 ms step advances the main looper's clock by 50 ms and sleeps 5 ms of real time. For
     * example, idle(500) is 10 steps, about 50 ms of real time.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * Writes a one-page PDF at PDFBox's default page size, US Letter. The title is drawn in 40 pt
     * Helvetica Bold at (60, 680), with a 490 by 400 rectangle filled below it at (60, 200).
     */
    private static void makePdf(File file, String title) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA_BOLD, 40);
                text.newLineAtOffset(60, 680);
                text.showText(title);
                text.endText();
                text.addRect(60, 200, 490, 400);
                text.fill();
            }
            doc.save(file);
        }
    }

    @Test
    public void start() throws Exception {
        // An empty value, which is the default, selects the MainActivity path.
        String pdf = System.getProperty("pdf", "");
        // Made absolute so that the printed path is complete; a relative path resolves against the
        // working directory.
        File out = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Activity shown;
        if (pdf.isEmpty()) {
            // A Documents folder on Robolectric's external storage, for the app's scan to find.
            File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
            docs.mkdirs();
            String[] names = {"Annual report", "Invoice 2024", "Travel plan", "User manual"};
            for (String name : names) {
                makePdf(new File(docs, name + ".pdf"), name);
            }
            // setup runs create, start, resume and making the activity visible.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(500);
            View intro = main.findViewById(R.id.intro_view);
            // The intro is visible only on a first open. Its start button posts the close event,
            // after which a dialog may be showing for the next step.
            if (intro.getVisibility() == View.VISIBLE) {
                intro.findViewById(R.id.intro_start).performClick();
                idle(300);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Allow is clicked only if a dialog is actually showing; otherwise the step is
            // skipped.
            if (dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.txt_permission_allow).performClick();
            }
            // What the system does when the user allows storage access.
            shadowOf(app).grantPermissions(storage);
            // Request code 10001 is the one the activity uses for storage (MainActivityTest
            // asserts it). A grant result of 0 is PERMISSION_GRANTED.
            main.onRequestPermissionsResult(10001, storage, new int[]{0, 0});
            // Six seconds of looper time lets the file scan and the thumbnails finish before
            // drawing.
            idle(6000);
            shown = main;
        } else {
            // Access is granted before the opener starts, so it can read the file.
            shadowOf(app).grantPermissions(storage);
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(pdf).getAbsoluteFile()), "application/pdf");
            OpenFromDeviceActivity opener = Robolectric.buildActivity(OpenFromDeviceActivity.class, view).setup().get();
            idle(500);
            // Robolectric records the started intent instead of launching it, so the viewer is
            // built from that intent here. A null intent means the opener started nothing, and the
            // latest toast text is printed to explain why.
            Intent viewer = shadowOf(opener).getNextStartedActivity();
            if (viewer == null) {
                System.out.println("Not opened: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                shown = opener;
            } else {
                shown = Robolectric.buildActivity(ShowPdfActivity.class, viewer).setup().get();
                idle(4000);
            }
        }
        View screen = shown.getWindow().getDecorView();
        // Sized from the decor view after layout. The qualifiers give 360 by 640 dp at xhdpi, so
        // about 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // getParentFile is not null here because the path was made absolute.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen picture: " + out);
    }
}

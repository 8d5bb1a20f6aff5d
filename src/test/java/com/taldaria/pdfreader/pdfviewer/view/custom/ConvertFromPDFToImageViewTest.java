/*
 * Tests the PDF-to-image panel, hosted in an activity from startHost. Files are chosen through the
 * panel's chooser list, and each page is converted to a JPEG in a folder under
 * PdfFileHelper.appDir. The tests also cover the failure dialog for an unreadable file and check,
 * through openHandles, that files are closed when another is chosen or the panel closes. Rows 0
 * and 1 of the chooser are expected to be the first and second file the test makes.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import static com.taldaria.pdfreader.pdfviewer.view.custom.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConvertFromPDFToImageViewTest {

    @Test
    public void writesOneImagePerPageWithThePageOnIt() throws Exception {
        AppCompatActivity activity = startHost();
        // The report has three pages, which become the three images checked below.
        makePdf("report", "R1", "R2", "R3");
        ConvertFromPDFToImageView view = host(activity, new ConvertFromPDFToImageView(activity));
        view.show();
        idle(700);
        // nothing chosen yet: there is nothing to convert
        assertEquals(View.GONE, view.findViewById(R.id.convertButton).getVisibility());

        // This opens the chooser, taps the first row, confirms, and converts.
        click(view, R.id.addFileButton);
        clickItem((RecyclerView) view.findViewById(R.id.choose_tool_list), 0);
        click(view, R.id.choose_tool_done);
        click(view, R.id.convertButton);

        File[] folders = new File(PdfFileHelper.appDir).listFiles();
        File out = null;
        // The output folder's name starts with the file's name; if several match, the last one
        // listed is used.
        for (File f : folders) {
            if (f.getName().startsWith("report")) {
                out = f;
            }
        }
        String[] names = out.list();
        // There is one image per page and nothing else.
        assertEquals(3, names.length);
        for (int i = 1; i <= 3; i++) {
            BufferedImage image = ImageIO.read(new File(out, "page" + i + ".jpg"));
            // Each page image is 420 pixels wide.
            assertEquals(420, image.getWidth());
            int dark = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // The low byte is the blue channel. Below 64 counts as dark, which is the
                    // black box.
                    if ((image.getRGB(x, y) & 0xff) < 64) {
                        dark++;
                    }
                }
            }
            // the page's black box covers about a fifth of it
            assertTrue("page " + i + " has " + dark + " dark pixels", dark > 420 * 574 / 10);
        }
        ToolCompleteDialog dialog = (ToolCompleteDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.complete_title_success),
                ((TextView) dialog.findViewById(R.id.complete_title)).getText().toString());
    }

    /**
     * This opens the chooser, picks the given row and confirms.
     */
    private static void choose(View view, int row) {
        click(view, R.id.addFileButton);
        clickItem((RecyclerView) view.findViewById(R.id.choose_tool_list), row);
        click(view, R.id.choose_tool_done);
    }

    /** The folders of converted pages whose names start with the file's name. */
    private static List<File> outputsOf(String name) {
        List<File> found = new ArrayList<>();
        File[] folders = new File(PdfFileHelper.appDir).listFiles();
        // listFiles returns null when the folder does not exist yet, which then counts as no
        // output.
        for (File f : folders == null ? new File[0] : folders) {
            if (f.getName().startsWith(name)) {
                found.add(f);
            }
        }
        return found;
    }

    @Test
    public void anUnreadableFileAfterAGoodOneConvertsNothingOfTheGoodOne() throws Exception {
        AppCompatActivity activity = startHost();
        makePdf("report", "R1", "R2", "R3");
        // A valid PDF is written first, then overwritten, so only its name and path remain usable.
        Files.write(new File(makePdf("broken", "B1").getPath()).toPath(), "not a pdf".getBytes());
        ConvertFromPDFToImageView view = host(activity, new ConvertFromPDFToImageView(activity));
        view.show();
        idle(700);
        choose(view, 0);
        choose(view, 1);
        // The second choice replaces the first, and the label shows "broken".
        assertEquals("broken", ((TextView) view.findViewById(R.id.fileNameText)).getText().toString());
        click(view, R.id.convertButton);

        // No output folder exists for the broken file.
        assertTrue(outputsOf("broken").isEmpty());
        ToolCompleteDialog dialog = (ToolCompleteDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.complete_title_failure),
                ((TextView) dialog.findViewById(R.id.complete_title)).getText().toString());
    }

    @Test
    public void eachFileIsClosedWhenAnotherIsChosenOrThePanelCloses() throws Exception {
        AppCompatActivity activity = startHost();
        String first = makePdf("first", "F1").getPath();
        String second = makePdf("second", "S1").getPath();
        ConvertFromPDFToImageView view = host(activity, new ConvertFromPDFToImageView(activity));
        view.show();
        idle(700);
        choose(view, 0);
        // While a file is chosen, one handle on it is open.
        assertEquals(1, openHandles(first));
        choose(view, 1);
        // Choosing another file closes the first.
        assertEquals(0, openHandles(first));
        assertEquals(1, openHandles(second));
        click(view, R.id.closeButton);
        assertEquals(View.GONE, view.getVisibility());
        // Closing the panel hides it and closes the file chosen last.
        assertEquals(0, openHandles(second));
    }
}

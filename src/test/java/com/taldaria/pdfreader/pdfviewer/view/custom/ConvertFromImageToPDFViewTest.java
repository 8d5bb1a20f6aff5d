/*
 * Drives the images-to-PDF panel inside a MainActivity. It opens the picker and answers with two
 * JPEGs in one multi-item ClipData result. It checks the grid and the scaled bitmap in the first
 * cell, then converts and inspects the written PDF and the completion dialog. The source images
 * are solid-colour JPEGs in external storage, passed as file URIs.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import static com.taldaria.pdfreader.pdfviewer.view.custom.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.activity.MainActivity;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConvertFromImageToPDFViewTest {

    private static File makeJpg(String name, int width, int height, Color color) throws Exception {
        // Each image is filled with one colour.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void picksImagesThroughTheActivityAndWritesOnePagePerImage() throws Exception {
        // This is called before the activity is built.
        runTasksNow();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PdfFileHelper.init(activity);
        ConvertFromImageToPDFView view = activity.findViewById(R.id.images_to_pdf_view);
        view.show();
        idle(700);
        // nothing picked yet: there is nothing to convert
        assertEquals(View.GONE, view.findViewById(R.id.images_to_pdf_convert).getVisibility());

        click(view, R.id.images_to_pdf_pick);
        // The picker intent the button started is answered below as if images had been chosen.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The raw URI item has an empty label, and a second item is added, so one result carries
        // two pictures.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(makeJpg("red", 300, 400, Color.RED)));
        picked.addItem(new ClipData.Item(Uri.fromFile(makeJpg("blue", 400, 300, Color.BLUE))));
        Intent result = new Intent();
        result.setClipData(picked);
        // The result goes to the activity, which hands the pictures to the panel.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle(100);
        RecyclerView grid = view.findViewById(R.id.images_to_pdf_list);
        assertEquals(2, grid.getAdapter().getItemCount());
        // the 300 x 400 image fills its cell's width and keeps its shape
        ImageView cell = itemAt(grid, 0).findViewById(R.id.image_item_image);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        assertEquals(view.itemWidth, shown.getWidth());
        // The cell keeps the 3:4 ratio, so its height is width × 4/3. For example, width 300 gives
        // height 400.
        assertEquals(Math.round(view.itemWidth * 4 / 3f), shown.getHeight());

        click(view, R.id.images_to_pdf_convert);

        // Converting writes exactly one PDF under convertFromImageDir.
        List<File> pdfs = pdfsUnder(PdfFileHelper.convertFromImageDir);
        assertEquals(1, pdfs.size());
        // The document is closed when this block ends.
        try (PDDocument doc = PDDocument.load(pdfs.get(0))) {
            assertEquals(2, doc.getNumberOfPages());
            for (PDPage page : doc.getPages()) {
                // Every page holds at least one XObject, the embedded picture.
                assertTrue(page.getResources().getXObjectNames().iterator().hasNext());
            }
        }
        ToolCompleteDialog dialog = (ToolCompleteDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the images-to-PDF success message.
        assertEquals(activity.getString(R.string.images_to_pdf_success),
                ((TextView) dialog.findViewById(R.id.complete_message)).getText().toString());
    }
}

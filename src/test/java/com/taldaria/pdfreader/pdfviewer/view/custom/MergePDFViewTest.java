/*
 * Robolectric tests of the merge panel, run in an activity from startHost with PDFs built by
 * makePdf. The helper openWithChosen shows the panel, ticks chooser rows and confirms; each test
 * then presses merge. The first test follows the merged file through the name dialog, the output
 * folder, the completion dialog and the open event on the default EventBus. The second test checks
 * that a single file is refused with a toast and nothing is written.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import static com.taldaria.pdfreader.pdfviewer.view.custom.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.AddNameFileEditDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergePDFViewTest {

    /**
     * Collects the model of each event whose command is "ON_OPEN_FILE_PDF" and ignores every other
     * command, so the size asserted later counts only open requests.
     */
    public static class Opened {
        final List<PdfEntityModel> files = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBusEntity event) {
            if (event.getCommand().equals("ON_OPEN_FILE_PDF")) {
                files.add(event.getPdfEntityModel());
            }
        }
    }

    /**
     * Positions are chooser rows, which follow the library order that makePdf appends to, so 0 and
     * 1 select "first" and then "second".
     */
    private MergePDFView openWithChosen(AppCompatActivity activity, int... positions) {
        MergePDFView view = host(activity, new MergePDFView(activity));
        view.show();
        // Advances the main looper 700 ms so work the panel posted while showing has run before
        // its chooser list is used.
        idle(700);
        RecyclerView list = view.findViewById(R.id.choose_tool_list);
        for (int position : positions) {
            clickItem(list, position);
        }
        click(view, R.id.choose_tool_done);
        return view;
    }

    @Test
    public void mergesTheChosenFilesInOrderAndOpensTheResult() throws Exception {
        AppCompatActivity activity = startHost();
        makePdf("first", "A1", "A2");
        makePdf("second", "B1", "B2", "B3");
        MergePDFView view = openWithChosen(activity, 0, 1);
        // Both chosen files appear as rows of the panel's own list.
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.list_file)).getAdapter().getItemCount());

        click(view, R.id.merge);
        AddNameFileEditDialog nameDialog = (AddNameFileEditDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_file_name)).setText("joined");
        nameDialog.findViewById(R.id.file_name_confirm).performClick();
        // runTasksNow runs the background merge at once, but its result is posted to the main
        // looper, so idling is needed before the output is read.
        idle(1000);

        // pdfsUnder searches subfolders and sorts by path; exactly one file is expected, named
        // from the dialog text plus ".pdf".
        List<File> merged = pdfsUnder(PdfFileHelper.mergeDir);
        assertEquals(1, merged.size());
        assertEquals("joined.pdf", merged.get(0).getName());
        // The page order follows the order the files were chosen: the two pages of "first", then
        // the three pages of "second".
        assertEquals(Arrays.asList("A1", "A2", "B1", "B2", "B3"), pageTexts(merged.get(0)));

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof ToolCompleteDialog);
        assertTrue(result.isShowing());
        assertEquals(activity.getString(R.string.merge_success_des),
                ((TextView) result.findViewById(R.id.complete_message)).getText().toString());

        // The subscriber is registered only around the click and removed in finally, so it never
        // stays on the shared default bus, even when the click throws.
        Opened opened = new Opened();
        EventBus.getDefault().register(opened);
        try {
            result.findViewById(R.id.complete_primary).performClick();
            idle(700);
        } finally {
            EventBus.getDefault().unregister(opened);
        }
        assertEquals(1, opened.files.size());
        assertEquals(merged.get(0).getPath(), opened.files.get(0).getPath());
    }

    @Test
    public void oneFileIsNotEnoughToMerge() throws Exception {
        AppCompatActivity activity = startHost();
        makePdf("only", "A1");
        MergePDFView view = openWithChosen(activity, 0);

        click(view, R.id.merge);

        assertEquals(activity.getString(R.string.less_one_pdf), ShadowToast.getTextOfLatestToast());
        // Robolectric resets its shadow state between tests, so null here means this test opened
        // no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(pdfsUnder(PdfFileHelper.mergeDir).isEmpty());
    }
}

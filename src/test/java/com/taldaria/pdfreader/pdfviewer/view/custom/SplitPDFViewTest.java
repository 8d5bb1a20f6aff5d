/*
 * Robolectric tests of the split panel. Before each test, the panel is set up with "doc", a
 * five-page file whose pages read P1 to P5, chosen through its chooser. Each test drives one mode
 * (extract all, page ranges kept apart or merged, or ticked pages), then reads the split folder
 * with pdfsUnder and pageTexts. closeResult then dismisses the completion dialog, which must fire
 * the hide listener and leave the panel GONE. Other tests check the toasts for empty input, a file
 * switch made with the chooser's back arrow, and a file that cannot be read.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import static com.taldaria.pdfreader.pdfviewer.view.custom.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplitPDFViewTest {
    private AppCompatActivity activity;
    private SplitPDFView view;
    /**
     * Set by the hide listener and read in closeResult; JUnit's new instance per test starts it
     * false.
     */
    private final boolean[] hidden = {false};

    /** The split panel with a five-page file chosen and opened. */
    @Before
    public void chooseFile() throws Exception {
        activity = startHost();
        makePdf("doc", "P1", "P2", "P3", "P4", "P5");
        view = host(activity, new SplitPDFView(activity));
        view.setListener(new SplitPDFView.OnHideListener() {
            @Override
            public void onHide() {
                hidden[0] = true;
            }
        });
        view.show();
        idle(700);
        // "doc" is the only library file, so it is chooser row 0.
        click(view, R.id.img_choose_file);
        clickItem((RecyclerView) view.findViewById(R.id.choose_tool_list), 0);
        click(view, R.id.choose_tool_done);
    }

    /**
     * Fills both bounds and presses add; click idles 700 ms, so the range row exists when this
     * returns.
     */
    private void setRange(String from, String to) {
        ((EditText) view.findViewById(R.id.input_start)).setText(from);
        ((EditText) view.findViewById(R.id.input_end)).setText(to);
        click(view, R.id.button_add_range);
    }

    /** The label of the added range's row; rows count from 1, as the split's files do. */
    private String rangeLabel(int row) {
        View item = itemAt((RecyclerView) view.findViewById(R.id.range_list), row);
        return ((TextView) item.findViewById(R.id.title_text)).getText().toString();
    }

    /** Closes the result dialog, which closes the split panel too. */
    private void closeResult() {
        // The cast fails unless the latest dialog is the completion dialog.
        ToolCompleteDialog dialog = (ToolCompleteDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.complete_secondary).performClick();
        idle(700);
        assertTrue(hidden[0]);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void extractAllWritesOneFilePerPage() throws Exception {
        click(view, R.id.layout_extract_all);
        click(view, R.id.extractButton);

        // Five files in path order, where file i holds page i+1; the test assumes the sort by path
        // matches page order.
        List<File> files = pdfsUnder(PdfFileHelper.splitDir);
        assertEquals(5, files.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(Arrays.asList("P" + (i + 1)), pageTexts(files.get(i)));
        }
        closeResult();
    }

    @Test
    public void pageRangesEachGetTheirOwnFile() throws Exception {
        click(view, R.id.layout_page_range);
        setRange("2", "3");
        // The end 9 is past the last page of the five-page file; the row shows "5 - 5", so the
        // range is cut to the page count.
        setRange("5", "9");
        assertEquals("5 - 5", ((TextView) itemAt((RecyclerView) view.findViewById(R.id.range_list), 1)
                .findViewById(R.id.range_text)).getText().toString());
        // In separate-file mode rows are labelled "PDF File n".
        assertEquals("PDF File 1", rangeLabel(0));
        click(view, R.id.button_confirm);

        List<File> files = pdfsUnder(PdfFileHelper.splitDir);
        assertEquals(2, files.size());
        assertEquals(Arrays.asList("P2", "P3"), pageTexts(files.get(0)));
        assertEquals(Arrays.asList("P5"), pageTexts(files.get(1)));
        closeResult();
    }

    @Test
    public void pageRangesGoIntoOneFileWhenMerged() throws Exception {
        click(view, R.id.layout_page_range);
        setRange("4", "5");
        setRange("1", "1");
        // Select-all switches to a single merged file, and the row labels change to "Range n".
        click(view, R.id.button_select_all);
        assertEquals("Range 2", rangeLabel(1));
        click(view, R.id.button_confirm);

        List<File> files = pdfsUnder(PdfFileHelper.splitDir);
        assertEquals(1, files.size());
        // The merged file follows the order the ranges were added (4–5, then 1), not page order.
        assertEquals(Arrays.asList("P4", "P5", "P1"), pageTexts(files.get(0)));
        closeResult();
    }

    @Test
    public void tickedPagesGoIntoOneFile() throws Exception {
        click(view, R.id.layout_extract_selected);
        RecyclerView pages = view.findViewById(R.id.extract_selected_list);
        // Pages are ticked as index 3, then index 0, yet the output lists them in page order, P1
        // then P4.
        clickItem(pages, 3);
        clickItem(pages, 0);
        click(view, R.id.extract_selected_button);

        List<File> files = pdfsUnder(PdfFileHelper.splitDir);
        assertEquals(1, files.size());
        assertEquals(Arrays.asList("P1", "P4"), pageTexts(files.get(0)));
        closeResult();
    }

    @Test
    public void noRangeOrNoPageWritesNothing() throws Exception {
        click(view, R.id.layout_page_range);
        // Confirm with no range gives msg_range_empty; add with an empty start field gives
        // message_enter_range.
        click(view, R.id.button_confirm);
        assertEquals(activity.getString(R.string.msg_range_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.input_start)).setText("");
        click(view, R.id.button_add_range);
        assertEquals(activity.getString(R.string.message_enter_range), ShadowToast.getTextOfLatestToast());
        view.hide();
        idle(700);

        click(view, R.id.layout_extract_selected);
        click(view, R.id.extract_selected_button);
        assertEquals(activity.getString(R.string.msg_choose_page), ShadowToast.getTextOfLatestToast());

        assertTrue(pdfsUnder(PdfFileHelper.splitDir).isEmpty());
        // Passes when no dialog was opened, or when the latest dialog is not the completion
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof ToolCompleteDialog));
    }

    @Test
    public void theChoosersBackArrowOpensTheFileItLeavesShown() throws Exception {
        // Added after setup, so "other" is chooser row 1.
        makePdf("other", "Q1", "Q2");
        click(view, R.id.img_choose_file);
        clickItem((RecyclerView) view.findViewById(R.id.choose_tool_list), 1);
        // Leaving the chooser with the back arrow still opens the file ticked there, as the name
        // shown proves.
        click(view, R.id.choose_tool_back);
        assertEquals("other", ((TextView) view.findViewById(R.id.txt_file_name)).getText().toString());

        click(view, R.id.layout_extract_all);
        click(view, R.id.extractButton);
        List<File> files = pdfsUnder(PdfFileHelper.splitDir);
        // Two one-page files from "other", with nothing from "doc".
        assertEquals(2, files.size());
        assertEquals(Arrays.asList("Q1"), pageTexts(files.get(0)));
        closeResult();
    }

    /** A file whose pages can't be counted gives 0 pages; each way ends in the app's own message. */
    @Test
    public void anUnreadableFileEndsInMessages() throws Exception {
        // "doc", chosen in setup, is held open by one descriptor; openHandles reads /proc/self/fd,
        // so it needs a Linux host.
        String first = PdfFileHelper.allPdfs.get(0).getPath();
        assertEquals(1, openHandles(first));
        // The file is built and added to the library, then overwritten with bytes that are not a
        // PDF, so its library entry points at an unreadable file.
        Files.write(new File(makePdf("broken", "B1").getPath()).toPath(), "not a pdf".getBytes());
        click(view, R.id.img_choose_file);
        clickItem((RecyclerView) view.findViewById(R.id.choose_tool_list), 1);
        click(view, R.id.choose_tool_done);
        // The first file is closed, and none of its pages stay on offer for the broken one.
        assertEquals(0, openHandles(first));

        click(view, R.id.layout_page_range);
        // With zero pages counted, 1–2 is out of range and no row is added, so the confirm that
        // follows finds no range.
        setRange("1", "2");
        assertEquals(activity.getString(R.string.message_page_out_of_range), ShadowToast.getTextOfLatestToast());
        click(view, R.id.button_confirm);
        assertEquals(activity.getString(R.string.msg_range_empty), ShadowToast.getTextOfLatestToast());
        view.hide();
        idle(700);

        click(view, R.id.layout_extract_selected);
        // No pages are offered to tick, so the extract button has nothing to write.
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.extract_selected_list)).getAdapter().getItemCount());
        click(view, R.id.extract_selected_button);
        assertEquals(activity.getString(R.string.msg_choose_page), ShadowToast.getTextOfLatestToast());
        view.hide();
        idle(700);

        click(view, R.id.layout_extract_all);
        click(view, R.id.extractButton);
        // Extract all still ends in the completion dialog, titled with the failure string, and
        // closeResult closes it as for a success.
        assertEquals(activity.getString(R.string.complete_title_failure),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.complete_title)).getText().toString());
        closeResult();
    }
}

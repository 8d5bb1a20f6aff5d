/*
 * With storage permissions granted and a pro_yearly purchase already recorded, builds MainActivity
 * under Robolectric and posts the event that closes the intro. It then clicks the merge, split,
 * PDF-to-JPG and JPG-to-PDF tools in turn and checks that each one's panel goes from hidden to
 * shown. It ends by checking that the merge panel's file picker is visible and lists exactly one
 * item.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import static com.taldaria.pdfreader.pdfviewer.view.custom.ToolTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.activity.MainActivity;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToolsFromMainScreenTest {

    @Test
    public void withPremiumEachToolOpensItsPanel() throws Exception {
        runTasksNow();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The purchase is added before the activity is built because the billing client answers
        // queryPurchases from the purchases stored for the application at the moment of the call.
        BillingClient.addTestPurchase(app, "pro_yearly");
        makePdf("on_storage", "S1");
        // allPdfs is a static field, so it is set to a fresh empty list here instead of keeping
        // whatever it held before.
        PdfFileHelper.allPdfs = new ArrayList<>();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // closing the first-open intro lets the main screen load the library
        EventBus.getDefault().post(new EventBusEntity("ON_CLOSE_INTRO_VIEW"));
        idle(1000);

        int[][] toolAndPanel = {
                {R.id.layout_merge_pdf, R.id.merge_pdf_view},
                {R.id.layout_split_pdf, R.id.split_pdf_view},
                {R.id.layout_pdf_jpg, R.id.pdf_to_images_view},
                {R.id.layout_jpg_pdf, R.id.images_to_pdf_view}};
        for (int[] pair : toolAndPanel) {
            // Checking GONE first means a VISIBLE panel afterwards can only come from this click,
            // not from startup or an earlier tool.
            assertEquals(View.GONE, activity.findViewById(pair[1]).getVisibility());
            click(activity.findViewById(android.R.id.content), pair[0]);
            assertEquals(View.VISIBLE, activity.findViewById(pair[1]).getVisibility());
        }
        // merge opens its file picker at once, over the library the main screen found
        View merge = activity.findViewById(R.id.merge_pdf_view);
        assertEquals(View.VISIBLE, merge.findViewById(R.id.choose_file_tool).getVisibility());
        assertEquals(1, ((RecyclerView) merge.findViewById(R.id.choose_tool_list)).getAdapter().getItemCount());
    }
}

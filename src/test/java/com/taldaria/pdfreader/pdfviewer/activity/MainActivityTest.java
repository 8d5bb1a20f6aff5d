/*
 * Robolectric tests of the main screen. Before each test, setUp resets the static library lists
 * and writes two PDFs into Docs on external storage: "alpha report" with 2 pages and "beta notes"
 * with 1. Tests launch MainActivity through launch, grant storage and wait for the scan through
 * grantAndLoad, then click views and dialogs and check the screen and FavoritesStore. idle lets
 * both real and looper time pass, so AsyncTask results reach the main thread before assertions.
 * tearDown destroys whichever activity the last launch created.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.GetPremiumDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.PermissionDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.PurchaseSuccessDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.RateDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used for shadow permission grants and as the context for FavoritesStore.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The library's lists are static and outlive a test.
        PdfFileHelper.allPdfs = new ArrayList<>();
        PdfFileHelper.recentPdfs = new ArrayList<>();
        PdfFileHelper.thumbnails = new ArrayList<>();
        dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        dir.mkdirs();
        // The two names share no search term, so "alpha" and "note" each match exactly one file.
        makePdf("alpha report", 2);
        makePdf("beta notes", 1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Finishes the lifecycle of the last launched activity. Tests that destroy an activity
            // themselves call launch again first, so this never destroys the same controller
            // twice.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Writes the given number of blank default-size pages and returns the file, so callers can
     * chain on it.
     */
    static File makePdf(File file, int pages) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(file);
        }
        return file;
    }

    private File makePdf(String name, int pages) throws Exception {
        return makePdf(new File(dir, name + ".pdf"), pages);
    }

    /** Lets real time pass too: AsyncTasks run on real background threads. */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            // Each round sleeps first and then advances the looper by 50 ms. For example,
            // idle(100) is 2 rounds, about 100 ms of real time.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private void launch(boolean firstOpen) throws InterruptedException {
        if (!firstOpen) {
            // Calls isFirstOpen once before launching, so the activity does not see a first open
            // and the intro stays hidden. The intro test depends on this: its second launch(true)
            // finds the intro GONE.
            FavoritesStore.isFirstOpen(app);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A short idle so that work posted during setup runs before the test looks at views.
        idle(100);
    }

    /**
     * Generic, so the assignment picks the view type and callers need no cast; a wrong type fails
     * with ClassCastException.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.txt_title)).getText().toString();
    }

    /** The permission dialog's allow button, the system's grant, then the scan on a background thread. */
    private RecyclerView grantAndLoad() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is the permission dialog shown after launch.
        assertTrue(dialog instanceof PermissionDialog);
        dialog.findViewById(R.id.txt_permission_allow).performClick();
        assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(perms);
        // Both results are 0 (granted), matching the grant just made on the application shadow.
        activity.onRequestPermissionsResult(10001, perms, new int[]{0, 0});
        RecyclerView home = view(R.id.favorites_list);
        // Polls for up to 300 rounds of 50 ms, about 15 s, until the home list has a row, then
        // waits another 500 ms for the rest of the list and the other tabs.
        for (int i = 0; i < 300 && home.getAdapter().getItemCount() == 0; i++) {
            idle(50);
        }
        idle(500);
        return home;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out, so
        // only on-screen positions can be used.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position, int nameId) {
        return ((TextView) row(list, position).findViewById(nameId)).getText().toString();
    }

    /**
     * Looks rows up by name because the test does not assume the scan order; returns -1 if no row
     * has that name.
     */
    private int homeRow(RecyclerView home, String name) {
        for (int i = 0; i < home.getAdapter().getItemCount(); i++) {
            if (name(home, i, R.id.name).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tabsAndTitlesFollowNavigationAndSwipes() throws Exception {
        launch(false);
        ViewPager pages = view(R.id.pages);
        // Four pages; the pager opens on page 1, which is Home.
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Home", title());

        // The Recent tab is page 0.
        view(R.id.menu_recent).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals("Recent", title());
        view(R.id.menu_tool).performClick();
        assertEquals("Tools", title());

        // Setting the page in code, as a swipe would, must update both the title and the checked
        // bottom-navigation item.
        pages.setCurrentItem(2);
        assertEquals("Favorites", title());
        assertTrue(((com.google.android.material.bottomnavigation.BottomNavigationView) view(R.id.bottom_navigation))
                .getMenu().findItem(R.id.menu_favorites).isChecked());
    }

    @Test
    public void introShowsOnFirstOpenOnlyAndClosingAsksForStorage() throws Exception {
        // On a first open the intro is shown and no permission dialog appears until the intro is
        // closed.
        launch(true);
        View intro = view(R.id.intro_view);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        intro.findViewById(R.id.intro_start).performClick();
        idle(100);
        assertEquals(View.GONE, intro.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);

        controller.pause().stop().destroy();
        // The activity has already seen its first open, so a second launch keeps the intro hidden.
        launch(true);
        assertEquals(View.GONE, view(R.id.intro_view).getVisibility());
    }

    @Test
    public void allowAsksAgainAfterADenialAndGoesToSettingsOnceRefusedForGood() throws Exception {
        launch(false);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With a rationale available, tapping allow asks the system again with code 10001.
        for (String perm : perms) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_permission_allow).performClick();
        assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Started activities are cleared so that the next lookup sees only what the denial starts.
        shadowOf(activity).clearNextStartedActivities();

        // A denial with no rationale counts as refused for good, so the app opens its settings
        // page with request code 10002.
        for (String perm : perms) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
        }
        // -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(10001, perms, new int[]{-1, -1});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(10002, settings.requestCode);
    }

    @Test
    public void grantedStorageShowsTheFilesAndOpeningOneAddsItToRecents() throws Exception {
        launch(false);
        RecyclerView home = grantAndLoad();
        assertEquals(2, home.getAdapter().getItemCount());
        int alpha = homeRow(home, "alpha report");
        assertTrue(alpha >= 0);
        assertTrue(homeRow(home, "beta notes") >= 0);

        row(home, alpha).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPdfActivity.class.getName(), started.getComponent().getClassName());
        String path = new File(dir, "alpha report.pdf").getPath();
        assertEquals(path, started.getData().getPath());
        // The recent list stores file paths, and opening a file adds exactly that path.
        assertEquals(Arrays.asList(path), FavoritesStore.getRecentList(app));
        // Gives the Recent tab time to rebuild from the stored list.
        idle(100);
        RecyclerView recent = view(R.id.recyclerview);
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals("alpha report", name(recent, 0, R.id.txtFileName));
    }

    @Test
    public void recentClearAllEmptiesStoredRecentsAndKeepsFavorites() throws Exception {
        String alpha = new File(dir, "alpha report.pdf").getPath();
        // Stored before launch, so the first load reads both lists from FavoritesStore.
        FavoritesStore.saveRecentList(app, new ArrayList<>(Arrays.asList(alpha)));
        FavoritesStore.saveFavorites(app, new ArrayList<>(Arrays.asList(alpha)));
        launch(false);
        grantAndLoad();
        RecyclerView recent = view(R.id.recyclerview);
        assertEquals(1, recent.getAdapter().getItemCount());

        view(R.id.clear_button).performClick();
        idle(400);
        assertEquals(0, recent.getAdapter().getItemCount());
        assertTrue(FavoritesStore.getRecentList(app).isEmpty());
        // Clearing recents must leave the favorites list unchanged.
        assertEquals(Arrays.asList(alpha), FavoritesStore.getFavoriteList(app));
    }

    @Test
    public void recentClearAllAfterFavoritesWereCleared() throws Exception {
        String alpha = new File(dir, "alpha report.pdf").getPath();
        FavoritesStore.saveRecentList(app, new ArrayList<>(Arrays.asList(alpha)));
        FavoritesStore.saveFavorites(app, new ArrayList<>(Arrays.asList(alpha)));
        launch(false);
        grantAndLoad();
        // Favorites are cleared first, then the recents, and the Recent tab must still show its
        // empty layout.
        view(R.id.clear_favorite_button).performClick();
        idle(500);
        view(R.id.menu_recent).performClick();
        view(R.id.clear_button).performClick();
        idle(400);
        assertEquals(0, ((RecyclerView) view(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.layout_empty_recent).getVisibility());
    }

    @Test
    public void fileSheetFavoritesRenamesAndDeletes() throws Exception {
        launch(false);
        RecyclerView home = grantAndLoad();
        RecyclerView favorites = view(R.id.favorite_list);
        View sheet = view(R.id.choose_pdf_view);
        int beta = homeRow(home, "beta notes");

        // The row's choose_button opens the shared file sheet for that row's file.
        row(home, beta).findViewById(R.id.choose_button).performClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        sheet.findViewById(R.id.choose_favorite).performClick();
        idle(500);
        assertEquals(View.GONE, sheet.getVisibility());
        // The home row at the same position now shows the favorite mark.
        assertEquals(View.VISIBLE, row(home, beta).findViewById(R.id.isFavorite).getVisibility());
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals("beta notes", name(favorites, 0, R.id.txtFileName));

        // The favorites row's btnMore opens the same sheet, where choose_favorite now removes the
        // file.
        row(favorites, 0).findViewById(R.id.btnMore).performClick();
        sheet.findViewById(R.id.choose_favorite).performClick();
        idle(500);
        assertEquals(View.GONE, row(home, beta).findViewById(R.id.isFavorite).getVisibility());
        assertEquals(0, favorites.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.favorite_empty_container).getVisibility());

        row(home, beta).findViewById(R.id.choose_button).performClick();
        sheet.findViewById(R.id.choose_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_file_name)).setText("gamma");
        rename.findViewById(R.id.file_name_confirm).performClick();
        idle(500);
        assertFalse(new File(dir, "beta notes.pdf").exists());
        assertTrue(new File(dir, "gamma.pdf").exists());
        // The renamed file keeps its position in the home list.
        assertEquals("gamma", name(home, beta, R.id.name));

        row(home, beta).findViewById(R.id.choose_button).performClick();
        sheet.findViewById(R.id.choose_delete).performClick();
        idle(500);
        assertFalse(new File(dir, "gamma.pdf").exists());
        // Deleting removes both the file on disk and its row, leaving one file.
        assertEquals(1, home.getAdapter().getItemCount());
        assertEquals(-1, homeRow(home, "gamma"));
    }

    @Test
    public void favoritesClearAllUnmarksTheFilesEverywhere() throws Exception {
        // Seeded before launch so that alpha is already a favorite when the list loads.
        FavoritesStore.saveFavorites(app, new ArrayList<>(Arrays.asList(new File(dir, "alpha report.pdf").getPath())));
        launch(false);
        RecyclerView home = grantAndLoad();
        int alpha = homeRow(home, "alpha report");
        assertEquals(View.VISIBLE, row(home, alpha).findViewById(R.id.isFavorite).getVisibility());
        assertEquals(1, ((RecyclerView) view(R.id.favorite_list)).getAdapter().getItemCount());

        view(R.id.clear_favorite_button).performClick();
        idle(500);
        assertTrue(FavoritesStore.getFavoriteList(app).isEmpty());
        assertEquals(View.GONE, row(home, alpha).findViewById(R.id.isFavorite).getVisibility());
        assertEquals("No favorite files", ((TextView) view(R.id.favorite_empty_container).findViewById(R.id.title_view)).getText());
    }

    @Test
    public void searchFindsFilesByNameAndNothingForNoMatch() throws Exception {
        launch(false);
        grantAndLoad();
        view(R.id.menu_icon).performClick();
        View search = view(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        EditText input = search.findViewById(R.id.search_input);
        RecyclerView results = search.findViewById(R.id.search_results);

        // Uppercase input still matches the lowercase name, because the search lowercases both
        // sides.
        input.setText("ALPHA");
        idle(100);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("alpha report", name(results, 0, R.id.search_file_name));
        // No idle is needed: the search runs synchronously in afterTextChanged, and getItemCount
        // reads the results list directly.
        input.setText("zzz");
        assertEquals(0, results.getAdapter().getItemCount());

        input.setText("note");
        // Lets the list lay out, so that row(results, 0) finds a view holder.
        idle(100);
        row(results, 0).performClick();
        assertEquals(View.GONE, search.getVisibility());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getData().getPath().endsWith("beta notes.pdf"));
    }

    @Test
    public void toolNeedsPremiumUntilATestPurchaseIsAcknowledged() throws Exception {
        launch(false);
        grantAndLoad();
        view(R.id.menu_tool).performClick();
        view(R.id.layout_merge_pdf).performClick();
        idle(100);
        // Without premium, the merge tool shows GetPremiumDialog and the merge panel stays hidden.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetPremiumDialog);
        assertFalse(((com.taldaria.pdfreader.pdfviewer.view.custom.MergePDFView) view(R.id.merge_pdf_view)).isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_premium).performClick();
        idle(600);
        assertEquals(View.VISIBLE, view(R.id.vip_view).getVisibility());
        assertEquals("Premium monthly", ((TextView) view(R.id.iap1)).getText());
        view(R.id.ll_monthly_container).performClick();
        idle(100);
        // Tapping the monthly plan does not unlock anything by itself; no acknowledged purchase
        // exists yet.
        assertFalse(FavoritesStore.isAdsRemoved(app));
        controller.pause().stop().destroy();

        // Records a purchase of pro_month for the next launch. The activity acknowledges it, shows
        // PurchaseSuccessDialog, and the merge tool then opens.
        BillingClient.addTestPurchase(app, "pro_month");
        launch(false);
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseSuccessDialog);
        view(R.id.layout_merge_pdf).performClick();
        idle(1000);
        assertTrue(((com.taldaria.pdfreader.pdfviewer.view.custom.MergePDFView) view(R.id.merge_pdf_view)).isShowing());
    }

    @Test
    public void backClosesTheOpenPanelThenAsksForARating() throws Exception {
        launch(false);
        // Clears the dialog shown at launch, so that getLatestDialog later returns only a dialog
        // opened by the back press.
        ShadowDialog.reset();
        view(R.id.settings_button).performClick();
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.setting_view).getVisibility());
        // The first back only closes the open settings panel and does not finish the activity.
        activity.onBackPressed();
        idle(500);
        assertEquals(View.GONE, view(R.id.setting_view).getVisibility());
        assertFalse(activity.isFinishing());

        // With no panel open, back shows RateDialog. never_ask finishes the activity without
        // marking the app as rated.
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        rate.findViewById(R.id.never_ask_textview).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(FavoritesStore.isRated(app));
    }

    @Test
    public void settingsShareRateFeedbackDocAndClose() throws Exception {
        launch(false);
        view(R.id.settings_button).performClick();
        idle(500);
        view(R.id.layout_share).performClick();
        // The share and feedback intents are wrapped in choosers; EXTRA_INTENT holds the actual
        // intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));
        view(R.id.layout_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent uses a mailto: selector, so only mail apps can handle it.
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback"));
        view(R.id.layout_doc).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Reset so that the RateDialog check sees only the dialog opened by the rate row.
        ShadowDialog.reset();
        view(R.id.layout_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        view(R.id.img_back).performClick();
        idle(500);
        assertEquals(View.GONE, view(R.id.setting_view).getVisibility());
    }
}

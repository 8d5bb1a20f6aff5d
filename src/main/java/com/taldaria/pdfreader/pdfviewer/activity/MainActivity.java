/*
 * Hosts the app's main screen: a four-tab pager (recent, home, favorites, tools) tied to a bottom
 * navigation bar, plus overlay views for settings, search, intro, subscriptions and the PDF tools.
 * Commands arrive over EventBus and drive three flows. Opening a PDF records it as recent and
 * launches the viewer. A tool is opened only for premium users and only after storage permission
 * and data loading. Purchase buttons start the Play Billing flow. Billing state moves from
 * connection setup to subscription plan lookup, then to the purchase query and finally to the VIP
 * view, and the premium flag is stored in FavoritesStore and AdManager.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.adapter.FragmentTabAdapter;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator;
import com.taldaria.pdfreader.pdfviewer.config.RemoteAdConfig;
import com.taldaria.pdfreader.pdfviewer.fragment.FavoritesFragment;
import com.taldaria.pdfreader.pdfviewer.fragment.HomeFragment;
import com.taldaria.pdfreader.pdfviewer.fragment.RecentFilesFragment;
import com.taldaria.pdfreader.pdfviewer.fragment.ToolsFragment;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.view.custom.ChoosePdfView;
import com.taldaria.pdfreader.pdfviewer.view.custom.ConvertFromImageToPDFView;
import com.taldaria.pdfreader.pdfviewer.view.custom.ConvertFromPDFToImageView;
import com.taldaria.pdfreader.pdfviewer.view.custom.FixedViewPager;
import com.taldaria.pdfreader.pdfviewer.view.custom.IntroView;
import com.taldaria.pdfreader.pdfviewer.view.custom.MergePDFView;
import com.taldaria.pdfreader.pdfviewer.view.custom.SearchView;
import com.taldaria.pdfreader.pdfviewer.view.custom.SettingView;
import com.taldaria.pdfreader.pdfviewer.view.custom.SplitPDFView;
import com.taldaria.pdfreader.pdfviewer.view.custom.VipView;
import com.taldaria.pdfreader.pdfviewer.view.dialog.GetPremiumDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.PermissionDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.PurchaseSuccessDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.RateDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as navigation listener, Play Billing connection and purchase listener, and ad state
 * listener, so the library callbacks below all land on this one instance and share its fields.
 */
public class MainActivity
        extends FullScreenActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        BillingClientStateListener,
        PurchasesUpdatedListener,
        AdManager.AdStateListener {

    private static final String TAG = MainActivity.class.getName();

    private ImageView searchButton, settingsButton, floatingButton;
    private TextView titleText;
    private FixedViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    /**
     * Bottom menu item checked most recently. It stays null until the first page change, and then
     * onPageSelected unchecks item 0 instead.
     */
    private MenuItem selectedMenuItem;
    private FragmentTabAdapter pagerAdapter;
    private SettingView settingView;
    private SearchView searchView;
    private View overlayView;
    private ChoosePdfView choosePdfView;
    private IntroView introView;
    private VipView vipView;
    private MergePDFView mergeView;
    private SplitPDFView splitView;
    private ConvertFromPDFToImageView pdfToImageView;
    private ConvertFromImageToPDFView imageToPdfView;

    private BillingClient billingClient;
    /**
     * Set true only when billing setup reports response code 0, and false on disconnect. The
     * purchase commands require it before they launch a billing flow.
     */
    private boolean billingReady = false;
    /**
     * Set when a confirmed purchase has SKU "pro_month"; it and the yearly flag are handed to the
     * VIP view by setDataVip.
     */
    private boolean monthlyPurchased;
    private boolean yearlyPurchased;
    /**
     * Once true, the SKU and purchase query paths no longer call setDataVip, so those paths feed
     * the VIP view its plan state at most once per activity instance.
     */
    private boolean vipDataLoaded = false;
    /**
     * Stays null until the first successful subscription SKU query, which fills it with the
     * "pro_month"/"pro_yearly" details that the purchase commands search by SKU.
     */
    private List<SkuDetails> skuDetailsList;

    /**
     * Holds the command of a tool waiting for storage access or data loading; an empty string
     * means none. handlePendingAction opens the matching view and resets it to empty.
     */
    private String pendingAction = "";
    /**
     * Holds the PDF last sent to the viewer, so its favorite flag can be pushed to the home tab
     * when the viewer returns with request code 10003.
     */
    private PdfEntityModel pendingPdf;
    /**
     * Set on a non-first launch. If the ad SDK is not initialized yet, onReady uses it to show the
     * startup interstitial and the permission check later.
     */
    private boolean startupCheckPending = false;

    /**
     * Storage permissions requested together with request code 10001. onRequestPermissionsResult
     * looks only at the first grant result.
     */
    private static String[] PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns 1 when the PDF's path equals an entry in the stored favorites list and 0 otherwise,
     * including when the list is empty. The int matches what HomeFragment.updateFavoriteState
     * takes.
     */
    private int favoriteFlagOf(PdfEntityModel pdf) {
        ArrayList<String> favorites = FavoritesStore.getFavoriteList(this);
        for (String path : favorites) {
            if (path.equals(pdf.getPath())) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Pages are added in the order recent (0), home (1), favorites (2), tools (3).
        // setTitleForPage, onNavigationItemSelected and the request 10003 handler all rely on
        // these positions.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new RecentFilesFragment());
        pagerAdapter.addFragment(new HomeFragment());
        pagerAdapter.addFragment(new FavoritesFragment());
        pagerAdapter.addFragment(new ToolsFragment());
        // With only four pages, a limit of 4 keeps every fragment alive whichever tab is shown, so
        // later getItem casts reach live pages.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Moves the check mark in the bottom bar to the swiped-to page, because
            // onNavigationItemSelected returns false and never checks items itself. It then
            // updates the title.
            @Override
            public void onPageSelected(int position) {
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }

                bottomNavigation.getMenu().getItem(position).setChecked(true);
                selectedMenuItem = bottomNavigation.getMenu().getItem(position);

                setTitleForPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the home tab. initViews reads viewPager, introView and floatingButton, so
        // initData must have looked them up first.
        viewPager.setCurrentItem(1);

        // On first open only the intro is shown. The permission check waits for the intro's
        // ON_CLOSE_INTRO_VIEW command.
        if (FavoritesStore.isFirstOpen(this)) {
            introView.show();
            ViewAnimator.fadeOut(floatingButton, 300);
        } else {
            startupCheckPending = true;
            // If the ad SDK is not initialized yet, nothing runs here. onReady shows the
            // interstitial later because startupCheckPending is set.
            if (AdManager.getInstance().isSdkInitialized()) {
                AdManager.getInstance().showInterstitial(this, true, new AdManager.ScreenChangeListener() {
                    @Override
                    public void OnChangeScreen() {
                        checkStoragePermission();
                        ViewAnimator.fadeOut(floatingButton, 300);
                    }
                });
            }
        }
    }

    /**
     * Maps pager positions 0–3 to titles in the adapter's order. Any other position leaves the
     * current title unchanged.
     */
    private void setTitleForPage(final int page) {
        switch (page) {
            case 0:
                titleText.setText(getResources().getString(R.string.recently_viewed));
                break;
            case 1:
                titleText.setText(getResources().getString(R.string.home));
                break;
            case 2:
                titleText.setText(getResources().getString(R.string.menu_favorite));
                break;
            case 3:
                titleText.setText(getResources().getString(R.string.title_menu_tools));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        searchButton = findViewById(R.id.menu_icon);
        titleText = findViewById(R.id.txt_title);
        settingsButton = findViewById(R.id.settings_button);
        viewPager = findViewById(R.id.pages);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        settingView = findViewById(R.id.setting_view);
        searchView = findViewById(R.id.search_view);
        overlayView = findViewById(R.id.overlay_view);
        choosePdfView = findViewById(R.id.choose_pdf_view);
        floatingButton = findViewById(R.id.floating_button);
        introView = findViewById(R.id.intro_view);
        vipView = findViewById(R.id.vip_view);
        mergeView = findViewById(R.id.merge_pdf_view);
        splitView = findViewById(R.id.split_pdf_view);
        pdfToImageView = findViewById(R.id.pdf_to_images_view);
        imageToPdfView = findViewById(R.id.images_to_pdf_view);

        viewPager.setPagingEnabled(true);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // With a null tint list the bottom bar draws each icon in its own colors instead of
        // tinting them.
        bottomNavigation.setItemIconTintList(null);

        // All three views route clicks to onClick, which tells them apart by reference.
        searchButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        overlayView.setOnClickListener(this);
        vipView.hide();
        // When the split view hides or image-to-PDF conversion finishes, the pager returns to the
        // home tab.
        splitView.setListener(new SplitPDFView.OnHideListener() {
            @Override
            public void onHide() {
                viewPager.setCurrentItem(1);
            }
        });
        imageToPdfView.setListener(new ConvertFromImageToPDFView.ImageToPDFInteface() {
            @Override
            public void onFinished() {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Receives every EventBus command while the activity is registered, between onStart and
     * onStop, and switches on the command string. Commands not listed here are ignored.
     */
    @Subscribe
    public void getEventBus(EventBusEntity event) {
        switch (event.getCommand()) {
            case "ON_OPEN_FILE_PDF":
                // The path is appended to the stored recent list only when it is not already
                // there. For example, opening a file that is already in the list leaves both the
                // stored list and PdfFileHelper.recentPdfs unchanged.
                ArrayList<String> recentList = FavoritesStore.getRecentList(this);
                boolean isExisted = false;

                for (String path : recentList) {
                    if (path.equals(event.getPdfEntityModel().getPath())) {
                        isExisted = true;
                    }
                }

                if (!isExisted) {
                    recentList.add(event.getPdfEntityModel().getPath());
                    FavoritesStore.saveRecentList(this, recentList);
                    PdfEntityModel newRecent = event.getPdfEntityModel();
                    newRecent.setRecent(1);
                    PdfFileHelper.recentPdfs.add(newRecent);
                    // Tells the recent tab to refresh, because the in-memory recent list has just
                    // grown.
                    EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA_RECENT"));
                }

                // The viewer gets the file both as a file URI and as the serialized model. Request
                // code 10003 makes onActivityResult refresh the tabs on return.
                Intent intent = new Intent(this, ShowPdfActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.fromFile(event.getPdfEntityModel().getFile()));
                intent.putExtra("SEND_FILE_PDF", event.getPdfEntityModel());
                intent.putExtra("IS_OPEN_FROM_DEVICE", false);
                pendingPdf = event.getPdfEntityModel();
                startActivityForResult(intent, 10003);
                break;

            // If the plans are loaded, the "pro_month" details start the Play purchase sheet.
            // Otherwise a new connection is started, whose setup re-queries the plans, and the
            // user must tap again.
            case "on_purchased_monthly_clicked":
                if (billingReady && skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails selectedSku = null;
                    for (SkuDetails sku : skuDetailsList) {
                        if (sku.getSku().equals("pro_month")) {
                            selectedSku = sku;
                            break;
                        }
                    }
                    if (selectedSku != null) {
                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(selectedSku).build();
                        billingClient.launchBillingFlow(this, params);
                    } else {
                        billingClient.startConnection(this);
                    }
                } else {
                    billingClient.startConnection(this);
                }
                break;

            // Same as the monthly case, but looks up the "pro_yearly" plan.
            case "on_purchased_yearly_clicked":
                if (billingReady && skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails selectedSku = null;
                    for (SkuDetails sku : skuDetailsList) {
                        if (sku.getSku().equals("pro_yearly")) {
                            selectedSku = sku;
                            break;
                        }
                    }
                    if (selectedSku != null) {
                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(selectedSku).build();
                        billingClient.launchBillingFlow(this, params);
                    } else {
                        billingClient.startConnection(this);
                    }
                } else {
                    billingClient.startConnection(this);
                }
                break;

            // Each tool command checks the premium flag first. Premium users record the command as
            // pending and go through the permission check, which opens the tool right away when
            // storage access is already granted. Others see the get-premium dialog.
            case "ON_CONVERT_FROM_PDF_TO_JPG":
                if (AdManager.getInstance().checkAdsRemoved(this)) {
                    pendingAction = "ON_CONVERT_FROM_PDF_TO_JPG";
                    checkStoragePermission();
                } else {
                    showDialogGetPremium();
                }
                break;

            case "ON_CONVERT_FROM_JPG_TO_PDF":
                if (AdManager.getInstance().checkAdsRemoved(this)) {
                    pendingAction = "ON_CONVERT_FROM_JPG_TO_PDF";
                    checkStoragePermission();
                } else {
                    showDialogGetPremium();
                }
                break;

            case "ON_SPLIT_PDF":
                if (AdManager.getInstance().checkAdsRemoved(this)) {
                    pendingAction = "ON_SPLIT_PDF";
                    checkStoragePermission();
                } else {
                    showDialogGetPremium();
                }
                break;

            case "ON_MERGE_PDF":
                if (AdManager.getInstance().checkAdsRemoved(this)) {
                    pendingAction = "ON_MERGE_PDF";
                    checkStoragePermission();
                } else {
                    showDialogGetPremium();
                }
                break;

            // The intro has closed, so the startup permission check that was skipped on first open
            // runs now.
            case "ON_CLOSE_INTRO_VIEW":
                checkStoragePermission();
                break;

            case "ON_CHOOSE_FILE_PDF":
                showPdfChooser(event.getPdfEntityModel());
                break;

            case "ON_CLOSE_CHOOSE_FILE_VIEW":
                hidePdfChooser();
                break;

            // Data loading has finished, so a tool that was waiting on storage permission can open
            // now.
            case "ON_LOAD_DATA_DONE":
                handlePendingAction();
                break;
        }
    }

    /**
     * If billing is not connected, only the VIP view is filled, with whatever plans are known.
     * Otherwise the active subscriptions decide the premium flag.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            if (!vipDataLoaded) {
                setDataVip();
            }
            return;
        }

        // An empty purchase list clears premium in both AdManager and FavoritesStore. A null list
        // changes nothing.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getPurchasesList() != null) {
            String error = "queryPurchases: " + purchasesResult.getPurchasesList().toString();

            if (purchasesResult.getPurchasesList().size() > 0) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    handleSubscription(purchase);
                }
            } else {
                AdManager.getInstance().setAdsRemoved(false);
                FavoritesStore.setPremium(this, false);
            }
        }

        if (!vipDataLoaded) {
            setDataVip();
        }
    }

    /**
     * Acts only on purchases in the PURCHASED state, so pending purchases are left alone until a
     * later update reports them complete.
     */
    private void handleSubscription(final Purchase purchase) {
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An unacknowledged purchase is acknowledged first, and premium is granted only in the
            // callback when the response code is 0 (OK). Any other code shows an error toast and
            // grants nothing.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgeBuilder = AcknowledgePurchaseParams.newBuilder();
                acknowledgeBuilder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgeParams = acknowledgeBuilder.build();

                billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int response = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        String TAG = MainActivity.TAG;
                        String result = "acknowledgePurchase: " + response + " " + debugMessage;

                        if (response == 0) {
                            if (purchase.getSku().equals("pro_month")) {
                                monthlyPurchased = true;
                            } else if (purchase.getSku().equals("pro_yearly")) {
                                yearlyPurchased = true;
                            }

                            PurchaseSuccessDialog thanksDialog = new PurchaseSuccessDialog(MainActivity.this, purchase.getSku());
                            thanksDialog.show();

                            AdManager.getInstance().setAdsRemoved(true);
                            AdManager.getInstance().notifyAdStateChanged(true);
                            FavoritesStore.setPremium(MainActivity.this, true);
                            vipView.updatePurchasedSku(purchase.getSku());
                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.purchase_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // An already acknowledged purchase grants premium at once with no thank-you
                // dialog, as happens when queryPurchases finds an existing subscription.
                AdManager.getInstance().setAdsRemoved(true);
                AdManager.getInstance().notifyAdStateChanged(true);
                FavoritesStore.setPremium(MainActivity.this, true);

                if (purchase.getSku().equals("pro_month")) {
                    monthlyPurchased = true;
                } else if (purchase.getSku().equals("pro_yearly")) {
                    yearlyPurchased = true;
                }
            }
        }
    }

    /**
     * Opens the tool view named by pendingAction and clears it. An empty or unknown value does
     * nothing.
     */
    private void handlePendingAction() {
        if (pendingAction == "ON_CONVERT_FROM_PDF_TO_JPG") {
            pdfToImageView.show();
            pendingAction = "";
        } else if (pendingAction == "ON_CONVERT_FROM_JPG_TO_PDF") {
            imageToPdfView.show();
            pendingAction = "";
        } else if (pendingAction == "ON_SPLIT_PDF") {
            splitView.show();
            pendingAction = "";
        } else if (pendingAction == "ON_MERGE_PDF") {
            mergeView.show();
            pendingAction = "";
        }
    }

    /**
     * Without storage permission, a dialog leads to the system request (code 10001). With it, a
     * waiting tool opens at once, or else file data loading starts.
     */
    private void checkStoragePermission() {
        if (!PdfFileHelper.hasStoragePermission(this)) {
            if (!isFinishing()) {
                PermissionDialog permissionDialog = new PermissionDialog(this);
                permissionDialog.setListener(new PermissionDialog.OnPermissionListener() {
                    @Override
                    public void onGranted() {
                        // Runtime permission requests exist only from API 23. Below that,
                        // accepting the dialog requests nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(PERMISSIONS, 10001);
                        }
                    }
                });
                permissionDialog.show();
            }
        } else {
            if (pendingAction.equals("")) {
                loadDataDelayed();
            } else {
                handlePendingAction();
            }
        }
    }

    private void showPermissionDeniedToast() {
        Toast.makeText(this, getResources().getString(R.string.permission_denied_toast), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts ON_LOAD_DATA 300 ms later through a Handler bound to the calling thread's looper. When
     * loading finishes, ON_LOAD_DATA_DONE comes back and runs handlePendingAction.
     */
    private void loadDataDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA"));
            }
        }, 300);
    }

    /**
     * Choosing "get premium" in the dialog opens the subscription view, whose buttons post the
     * purchase commands handled above.
     */
    private void showDialogGetPremium() {
        GetPremiumDialog getPremiumDialog = new GetPremiumDialog(this);
        getPremiumDialog.setListener(new GetPremiumDialog.OnPremiumClickListener() {
            @Override
            public void OnClickGetPremium() {
                vipView.show();
            }
        });
        getPremiumDialog.show();
    }

    /**
     * Builds the billing client with this activity as purchase listener and connects it. Setup
     * continues in onBillingSetupFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        billingBuilder.setListener(this);
        // The billing library requires pending-purchase support to be enabled before build.
        billingBuilder.enablePendingPurchases();
        billingClient = billingBuilder.build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
        RemoteAdConfig.getInstance().fetchConfig(this);
        PdfFileHelper.init(this);
    }

    /**
     * Registers with EventBus only if not registered yet, since registering twice throws
     * EventBusException. onStop undoes both registrations in the reverse order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.getInstance().addAdStateListener(this);
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        AdManager.getInstance().removeAdStateListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection only when it is ready. A connection still being set up is
        // left alone.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Back closes the first overlay that is showing, in this order. With none open, it leaves the
     * activity, offering the rate dialog once if the app has not been rated.
     */
    @Override
    public void onBackPressed() {
        if (settingView.isShowing()) {
            settingView.hide();
        } else if (searchView.isShowing()) {
            searchView.hide();
        } else if (introView.isShowing()) {
            finish();
        } else if (choosePdfView.isShowing()) {
            hidePdfChooser();
        } else if (vipView.isShowing()) {
            vipView.hide();
        } else if (mergeView.isShowing()) {
            mergeView.hide();
        } else if (splitView.isShowing()) {
            splitView.hide();
        } else if (pdfToImageView.isShowing()) {
            pdfToImageView.hide();
        } else if (imageToPdfView.isShowing()) {
            imageToPdfView.hide();
        } else {
            if (!isFinishing()) {
                if (!FavoritesStore.isRated(this)) {
                    RateDialog rateDialog = new RateDialog(this, new RateDialog.RateDialogListener() {
                        @Override
                        public void onResult(String result) {
                            // Any result other than "rate_cancelled" marks the app as rated, so
                            // the dialog is not offered again. The activity finishes either way.
                            if (!result.equals("rate_cancelled")) {
                                FavoritesStore.setRated(MainActivity.this, true);
                            }
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            // Opens the app's store page through the market scheme. A toast covers
                            // devices with no store app, and the app is marked rated either way
                            // without finishing.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.failed_open_play_store), Toast.LENGTH_LONG).show();
                            }
                            FavoritesStore.setRated(MainActivity.this, true);
                        }
                    });
                    rateDialog.setCancelable(true);
                    rateDialog.setCanceledOnTouchOutside(true);
                    rateDialog.show();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Response code 0 (OK) passes each purchase to handleSubscription. Code 1 (user canceled) and
     * all other codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case 0:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handleSubscription(purchase);
                    }
                }
                break;
            case 1:
            default:
                break;
        }
    }

    /**
     * Reconnects billing each time the activity returns to the foreground after a disconnect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    /**
     * Only response code 0 marks billing ready and starts the plan lookup. A failed setup leaves
     * billingReady false.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            billingReady = true;
            querySubsSkuDetails();
        }
    }

    /**
     * Only the flag is cleared here. Reconnection happens on the next onResume or purchase tap.
     */
    @Override
    public void onBillingServiceDisconnected() {
        billingReady = false;
    }

    /**
     * Queries the two subscription SKUs. On success the details replace the list and the purchase
     * query follows, which fills the VIP view. On error or a null result the VIP view is filled
     * with whatever list exists.
     */
    private void querySubsSkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("pro_month");
        skuList.add("pro_yearly");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();

                if (responseCode != 0) {
                    String TAG = MainActivity.TAG;
                    String errorMsg = "on Subs Sku Details Response: " + responseCode + " " + debugMessage;
                    if (!vipDataLoaded) {
                        setDataVip();
                    }
                } else if (skuDetails == null) {
                    String TAG = MainActivity.TAG;
                    if (!vipDataLoaded) {
                        setDataVip();
                    }
                } else {
                    if (skuDetailsList == null) {
                        skuDetailsList = new ArrayList<>();
                    }
                    // A reconnect queries again: the plans replace those listed before.
                    skuDetailsList.clear();
                    skuDetailsList.addAll(skuDetails);
                    queryPurchases();
                }
            }
        });
    }

    /**
     * The view gets the known plans and purchase flags when plans exist, and "not loaded" with no
     * purchases otherwise. vipDataLoaded is set first so the query paths call this once.
     */
    private void setDataVip() {
        vipDataLoaded = true;
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            vipView.setPurchaseState(true, monthlyPurchased, yearlyPurchased, skuDetailsList);
        } else {
            vipView.setPurchaseState(false, false, false, skuDetailsList);
        }
    }

    // Handle clicks
    @Override
    public void onClick(View v) {
        // Clicks on the dimmed overlay behind the PDF chooser close the chooser.
        if (v == searchButton) {
            searchView.show();
        } else if (v == settingsButton) {
            settingView.show();
        } else if (v == overlayView) {
            hidePdfChooser();
        }
    }

    // Show PDF file chooser
    private void showPdfChooser(PdfEntityModel pdfEntityModel) {
        // The overlay fades in behind the chooser and fades out with it in hidePdfChooser, so both
        // always change together.
        ViewAnimator.fadeIn(overlayView, 400);
        choosePdfView.setPdfEntityModel(pdfEntityModel);
        choosePdfView.show();
    }

    // Hide PDF file chooser
    private void hidePdfChooser() {
        ViewAnimator.fadeOut(overlayView, 400);
        choosePdfView.hide();
    }

    /**
     * Fires when the ad SDK becomes ready. On a non-first launch it shows the startup
     * interstitial, then the permission check.
     */
    @Override
    public void onReady() {
        if (startupCheckPending) {
            AdManager.getInstance().showInterstitial(this, true, new AdManager.ScreenChangeListener() {
                @Override
                public void OnChangeScreen() {
                    checkStoragePermission();
                    ViewAnimator.fadeOut(floatingButton, 300);
                }
            });
        }
    }

    @Override
    public void onStateChanged(boolean adsRemoved) {
    }

    /**
     * 10002 returns from app settings, 10003 from the PDF viewer, and 10004 delivers picked
     * images. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10002) {
            if (PdfFileHelper.hasStoragePermission(this)) {
                loadDataDelayed();
            }
        } else if (requestCode == 10003) {
            // Visits tabs 1, 2 and 3, then returns to the tab that was showing. Each switch runs
            // onPageSelected, so the bar and title end on the original tab.
            int currentTab = viewPager.getCurrentItem();
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(2);
            viewPager.setCurrentItem(3);
            viewPager.setCurrentItem(currentTab);

            ((FavoritesFragment) pagerAdapter.getItem(2)).reloadData();

            // Pushes the viewed PDF's current favorite flag to the home list, since the viewer may
            // have changed it.
            if (pendingPdf != null) {
                ((HomeFragment) pagerAdapter.getItem(1)).updateFavoriteState(pendingPdf, favoriteFlagOf(pendingPdf));
            }
        } else if (requestCode == 10004 && resultCode == RESULT_OK && data != null) {
            // A multi-select pick arrives as ClipData and a single pick as getData. Either way
            // every path is collected and handed to the image-to-PDF view in one call.
            ArrayList<String> imagePaths = new ArrayList<>();

            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    String path = PdfFileHelper.getPathFromUri(this, uri);

                    // Each fallback runs only when the previous step gave null or an empty path:
                    // resolve the URI, then copy into the files dir, then into the PDF dir, then
                    // ask for the data path.
                    if ((path == null || "".equals(path))) {
                        path = PdfFileHelper.copyUriToFilesDir(uri, this);
                    }
                    if (path == null || "".equals(path)) {
                        path = PdfFileHelper.copyUriToPdfDir(MainActivity.this, uri);
                    }
                    if (path == null || "".equals(path)) {
                        path = PdfFileHelper.getDataPath(this, uri);
                    }
                    imagePaths.add(path);
                }
                imageToPdfView.addImages(imagePaths);
            } else if (data.getData() != null) {
                Uri uri = data.getData();
                String path = PdfFileHelper.getPathFromUri(this, uri);

                if ((path == null || "".equals(path))) {
                    path = PdfFileHelper.copyUriToFilesDir(uri, this);
                }
                if (path == null || "".equals(path)) {
                    path = PdfFileHelper.copyUriToPdfDir(MainActivity.this, uri);
                }
                if (path == null || "".equals(path)) {
                    path = PdfFileHelper.getDataPath(this, uri);
                }
                imagePaths.add(path);
                imageToPdfView.addImages(imagePaths);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, READ_EXTERNAL_STORAGE, is checked. An empty result array,
        // as when the request is interrupted, is ignored.
        if (requestCode == 10001 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadDataDelayed();
            } else if (!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Refused for good ("don't ask again"): only the app's settings can grant it now.
                Intent appSettingsIntent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(appSettingsIntent, 10002);
                // The toast is shown while the settings screen opens, and request code 10002
                // rechecks access on return.
                showPermissionDeniedToast();
            }
        }
    }

    /**
     * Maps menu IDs to pager positions, and the page listener then checks the item. Returning
     * false keeps the bar from selecting the item on its own.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                viewPager.setCurrentItem(1);
                break;
            case R.id.menu_recent:
                viewPager.setCurrentItem(0);
                break;
            case R.id.menu_tool:
                viewPager.setCurrentItem(3);
                break;
            case R.id.menu_favorites:
                viewPager.setCurrentItem(2);
                break;
        }
        return false;
    }
}

/*
 * Robolectric tests for OpenFromDeviceActivity, which is expected to take a PDF view intent and
 * hand the document to ShowPdfActivity. Each test builds the activity from an ACTION_VIEW intent
 * typed "application/pdf", runs the main looper for 400 ms, then checks the next started activity,
 * the recorded URI grants or the latest toast. setUp writes the document once per test, and the
 * content-URI tests serve that same file's bytes behind a made-up content URI.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OpenFromDeviceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File pdf;

    @Before
    public void setUp() throws Exception {
        // Both storage permissions are granted on the shadow application before any activity is
        // built, because the test document lives on external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The document is written at the root of the emulated external storage as "sent.pdf", and
        // its path is what the file-URI test expects the viewer intent to carry.
        pdf = MainActivityTest.makePdf(new File(Environment.getExternalStorageDirectory(), "sent.pdf"), 1);
    }

    private OpenFromDeviceActivity open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        OpenFromDeviceActivity activity = Robolectric.buildActivity(OpenFromDeviceActivity.class, intent).setup().get();
        // setup() has already run the activity through resume, and this advances the main looper a
        // further 400 ms so that work posted or delayed within that window runs before the caller
        // inspects the result.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void assertShown(OpenFromDeviceActivity activity, String path) {
        // getNextStartedActivity removes the intent it returns, so each call to assertShown
        // consumes one started activity.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(path, viewer.getData().getPath());
        PdfEntityModel model = (PdfEntityModel) viewer.getSerializableExtra("SEND_FILE_PDF");
        // The model name is the file name without ".pdf", so "shared.pdf" is expected to yield
        // "shared".
        assertEquals(new File(path).getName().replace(".pdf", ""), model.getName());
        assertTrue(viewer.getBooleanExtra("IS_OPEN_FROM_DEVICE", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileUriIsShownInTheViewer() {
        assertShown(open(Uri.fromFile(pdf)), pdf.getPath());
    }

    @Test
    public void aContentUriIsCopiedThenShown() throws Exception {
        Uri uri = Uri.parse("content://com.example.files/docs/shared.pdf");
        // The shadow content resolver returns this stream when the activity opens the URI, so no
        // content provider is needed.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(pdf));
        // A content URI is expected to be copied into the app's files directory under its last
        // path segment, so the viewer receives the path of filesDir/shared.pdf rather than the
        // URI.
        assertShown(open(uri), new File(app.getFilesDir(), "shared.pdf").getPath());
    }

    /** Records the grants it hands out. */
    public static class GrantRecorder extends OpenFromDeviceActivity {
        /**
         * Holds the target package of each grantUriPermission call in call order; the override
         * records the call and does not pass it on.
         */
        final List<String> granted = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            granted.add(toPackage);
        }
    }

    @Test
    public void otherPdfViewersGetNoRightsToTheSentDocument() throws Exception {
        Uri uri = Uri.parse("content://com.example.files/docs/shared.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(pdf));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.applicationInfo = new ApplicationInfo();
        other.activityInfo.packageName = other.activityInfo.applicationInfo.packageName = "com.example.viewer";
        other.activityInfo.name = "com.example.viewer.View";
        // The shadow package manager now resolves the same view intent to a second, outside viewer
        // package, which gives the activity another package it could grant rights to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, other);
        // The recording subclass is built in place of OpenFromDeviceActivity so that every grant
        // attempt is captured.
        GrantRecorder activity = Robolectric.buildActivity(GrantRecorder.class, intent).setup().get();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The list must hold exactly one entry, the app's own package; any grant to
        // "com.example.viewer" adds an entry and fails the test.
        assertEquals(Arrays.asList(app.getPackageName()), activity.granted);
    }

    @Test
    public void noUriShowsTheErrorToast() {
        // With a null data URI, no viewer may be started and the user only gets the error toast.
        OpenFromDeviceActivity activity = open(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Can not open this file.\nPlease try opening it with another app.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Opens a document that another app hands over in the launching intent. onCreate waits 300 ms,
 * then checkStoragePermission either opens the file at once or shows PermissionDialog, whose grant
 * path requests storage access with code 10001. A lasting refusal sends the user to the app's
 * settings with code 10002, and every result path calls openFileFromIntent once access is held.
 * openFileFromIntent turns the intent's uri into a local path, fills a PdfEntityModel with its
 * name, size, date and favorite/recent marks, and starts ShowPdfActivity with it before finishing.
 * Failures end in the same error toast.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.PermissionDialog;

import java.io.File;

public class OpenFromDeviceActivity extends AppCompatActivity {

  private final static String TAG = OpenFromDeviceActivity.class.getName();

  /**
   * Read is listed first because onRequestPermissionsResult judges the request by grantResults[0]
   * alone.
   */
  private static String[] PERMISSIONS = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  private void openFileFromIntent() {
    Uri uri = getIntent().getData();

    if (uri == null) {
      showOpenErrorToast();
      return;
    }

    try {
      // For a uri served by another app's provider, a result intent carrying the uri and a read
      // grant is set. The loop grants read and write only to this app's own activities that match
      // the launching intent.
      if (!isOwnContentUri(uri)) {
        Intent intent = new Intent("com.appname.ACTION_RETURN_FILE").setData(uri);
        for (ResolveInfo resolveInfo : getPackageManager()
            .queryIntentActivities(getIntent(), PackageManager.MATCH_DEFAULT_ONLY)) {
          // Other apps that view PDFs get no rights to the sender's document.
          if (!getPackageName().equals(resolveInfo.activityInfo.packageName)) {
            continue;
          }
          grantUriPermission(
              resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                  | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
      }
    } catch (Exception e) {
      String s = e.getMessage();
      s = "handleIntent: " + s;
    }

    // Try several ways of resolving a file path from the uri
    String path = PdfFileHelper.getPathFromUri(this, uri);
    // Fallback chain: each helper is tried only when the previous one gave no usable path.
    if (path == null || "".equals(path)) {
      path = PdfFileHelper.copyUriToFilesDir(uri, this);
    }
    // This step runs only on an empty string. A null from copyUriToFilesDir skips it and goes
    // straight to getDataPath.
    if ("".equals(path)) {
      path = PdfFileHelper.copyUriToPdfDir(this, uri);
    }
    if (path == null || "".equals(path)) {
      path = PdfFileHelper.getDataPath(this, uri);
    }
    if (path == null || "".equals(path)) {
      showOpenErrorToast();
    } else {
      PdfEntityModel pdf = new PdfEntityModel();
      File file = new File(path);
      pdf.setPath(file.getPath());
      try {
        // The name is the last path segment with its final extension removed, so
        // "/storage/Download/report.v2.pdf" gives "report.v2". A segment whose only dot is its
        // first character, such as ".pdf", is kept whole.
        String subName = pdf.getPath()
            .substring(pdf.getPath().lastIndexOf("/") + 1);
        pdf.setName(subName.lastIndexOf('.') > 0 ? subName.substring(0, subName.lastIndexOf('.')) : subName);
      } catch (StringIndexOutOfBoundsException e) {
        pdf.setName("");
      }
      // File.length and File.lastModified both return 0 for a file that does not exist.
      pdf.setSize(file.length());
      pdf.setDate(file.lastModified());
      if (PdfFileHelper.isFavorite(this, pdf.getPath())) {
        pdf.setFavorite(1);
      }
      if (PdfFileHelper.isRecent(this, pdf.getPath())) {
        pdf.setRecent(1);
      }

      try {
        Intent i = new Intent(this, ShowPdfActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        // Both branches set the same file uri and type. Only API 24 and later also add the read
        // grant flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
          i.setDataAndType(Uri.fromFile(file),
              "vnd.android.document/directory");
          i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
          i.setDataAndType(Uri.fromFile(file),
              "vnd.android.document/directory");
        }
        i.putExtra("SEND_FILE_PDF", pdf);
        i.putExtra("IS_OPEN_FROM_DEVICE", true);
        // On success this activity finishes so it does not remain behind the viewer. An intent
        // that nothing can handle gets the error toast instead.
        if (i.resolveActivity(getPackageManager()) != null) {
          startActivity(i);
          finish();
        } else {
          showOpenErrorToast();
        }
      } catch (Exception e) {
        e.printStackTrace();
        showOpenErrorToast();
      }
    }
  }

  private boolean isOwnContentUri(Uri uri) {
    // True only for a content uri whose authority resolves to a provider in this app's package.
    // Anything else, including file uris, counts as foreign.
    if (!"content".equals(uri.getScheme()) || uri.getAuthority() == null) {
      return false;
    }
    ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
    return info != null && getPackageName().equals(info.packageName);
  }

  private void checkStoragePermission() {
    if (!PdfFileHelper.hasStoragePermission(this)) {
      // Skips the dialog when the activity is already finishing.
      if (!isFinishing()) {
        PermissionDialog permissionDialog = new PermissionDialog(this);
        permissionDialog.setListener(new PermissionDialog.OnPermissionListener() {
          @Override
          public void onGranted() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              // Below API 23 the grant callback does nothing, because runtime permission requests
              // do not exist there.
              requestPermissions(PERMISSIONS, 10001);
            }
          }
        });
        permissionDialog.show();
      }
    } else {
      openFileFromIntent();
    }
  }

  private void showPermissionToast() {
    Toast toast = Toast.makeText(this,
        this.getResources().getString(R.string.permission_manually_need_turn_on_manually), Toast.LENGTH_LONG);
    toast.show();
  }

  private void showOpenErrorToast() {
    Toast.makeText(this, this.getResources().getString(R.string.can_not_open)
            + "\n" + this.getResources().getString(R.string.open_with_other_app),
        Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Return from the settings screen: the file opens only if storage access is now held,
    // otherwise nothing happens.
    if (requestCode == 10002) {
      if (PdfFileHelper.hasStoragePermission(this)) {
        openFileFromIntent();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The Handler binds to the looper of the thread that calls onCreate, so the permission check
    // runs on the UI thread 300 ms after creation.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        checkStoragePermission();
      }
    }, 300);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == 10001) {
      // When the rationale can still be shown, neither branch runs and the activity stays as it
      // is.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openFileFromIntent();
      } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        // Refused for good ("don't ask again"): only the app's settings can grant it now.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 10002);
        showPermissionToast();
      }
    }
  }
}

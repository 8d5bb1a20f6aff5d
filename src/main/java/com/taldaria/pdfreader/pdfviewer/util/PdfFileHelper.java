/*
 * Keeps the app's PDF library in static lists shared across screens and fills them with a full
 * recursive scan of external storage. loadPdfList walks every folder and builds a model for each
 * .pdf file. It marks each model from the stored favorite and recent paths, renders a first-page
 * thumbnail with MuPDFCore, and then swaps the new lists in. The uri helpers turn a picked or
 * shared document into a readable file path. They either resolve the uri to a storage path or copy
 * its bytes into a folder.
 */
package com.taldaria.pdfreader.pdfviewer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The PDF library shared by the screens: every PDF found on storage, the recently opened ones,
 * first-page thumbnails index-aligned with allPdfs, and the app's output folders.
 */
public class PdfFileHelper {
    /**
     * loadPdfList replaces these lists wholesale; between scans, the file sheet edits them in
     * place.
     */
    public static ArrayList<PdfEntityModel> allPdfs = new ArrayList<>();
    public static ArrayList<PdfEntityModel> recentPdfs = new ArrayList<>();
    /**
     * Holds one entry for each allPdfs entry at the same index, or null for a file that failed to
     * render.
     */
    public static ArrayList<Bitmap> thumbnails = new ArrayList<>();

    public static String appDir;
    public static String splitDir;
    public static String mergeDir;
    public static String convertFromImageDir;

    private static final String APP_FOLDER = "PDFReader";

    public static void init(Context context) {
        appDir = Environment.getExternalStorageDirectory() + "/" + APP_FOLDER;
        splitDir = appDir + "/Split";
        mergeDir = appDir + "/Merge";
        convertFromImageDir = appDir + "/ImageToPdf";
        // Calling mkdirs on each subfolder also creates appDir itself when it is missing.
        makeDirs();
    }

    // Also run after a scan: the folders can only be made once storage permission is granted.
    private static void makeDirs() {
        new File(splitDir).mkdirs();
        new File(mergeDir).mkdirs();
        new File(convertFromImageDir).mkdirs();
    }

    public static boolean hasStoragePermission(Context context) {
        // Both read and write must be granted; if either is missing, the result is false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Scans external storage for PDFs, renders their thumbnails and replaces the shared lists.
     * Runs on a background thread; returns the new allPdfs.
     */
    public static ArrayList<PdfEntityModel> loadPdfList(Context context) {
        // The first scan sets the folder paths; later scans only retry making the folders.
        if (appDir == null) {
            init(context);
        } else {
            makeDirs();
        }
        ArrayList<File> found = new ArrayList<>();
        findPdfs(Environment.getExternalStorageDirectory(), found);

        // The stored lists are read once here, so every file's flags reflect the stored state at
        // the moment the scan began.
        ArrayList<String> favorites = FavoritesStore.getFavoriteList(context);
        ArrayList<String> recents = FavoritesStore.getRecentList(context);
        ArrayList<PdfEntityModel> pdfs = new ArrayList<>();
        ArrayList<Bitmap> thumbs = new ArrayList<>();
        HashMap<String, PdfEntityModel> byPath = new HashMap<>();
        for (File file : found) {
            PdfEntityModel model = toModel(file);
            model.setFavorite(favorites.contains(model.getPath()) ? 1 : 0);
            model.setRecent(recents.contains(model.getPath()) ? 1 : 0);
            pdfs.add(model);
            // The thumbnail is added right after its model, so thumbs and pdfs grow together and
            // share indexes. A failed render adds null rather than skipping the file.
            thumbs.add(renderFirstPageThumbnail(context, file));
            // byPath lets the recent loop below reuse the same model objects, so a flag set on an
            // allPdfs entry also shows in recentPdfs.
            byPath.put(model.getPath(), model);
        }

        // In the order they were opened; files opened from other apps are outside the scan.
        ArrayList<PdfEntityModel> recent = new ArrayList<>();
        for (String path : recents) {
            PdfEntityModel model = byPath.get(path);
            // A recent path outside the scan whose file still exists gets a fresh model marked
            // recent. A recent path whose file is gone is dropped from the shown list but stays in
            // the stored one.
            if (model == null && new File(path).isFile()) {
                model = toModel(new File(path));
                model.setFavorite(favorites.contains(path) ? 1 : 0);
                model.setRecent(1);
            }
            if (model != null) {
                recent.add(model);
            }
        }

        // The shared lists change only after the whole scan and every render have finished, so
        // until then readers keep seeing the previous library.
        thumbnails = thumbs;
        recentPdfs = recent;
        allPdfs = pdfs;
        return pdfs;
    }

    private static void findPdfs(File dir, ArrayList<File> found) {
        // listFiles gives null for a folder that can't be read, and that folder is skipped along
        // with its whole subtree.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findPdfs(file, found);
            } else if (file.getName().toLowerCase().endsWith(".pdf")) {
                found.add(file);
            }
        }
    }

    private static PdfEntityModel toModel(File file) {
        PdfEntityModel model = new PdfEntityModel();
        model.setPath(file.getPath());
        String fileName = file.getName();
        // Drops the last four characters, the extension, so report.PDF becomes report.
        model.setName(fileName.substring(0, fileName.length() - 4));
        model.setSize(file.length());
        model.setDate(file.lastModified());
        return model;
    }

    /**
     * The first page at a quarter of the screen width; null when the file can't be opened.
     */
    public static Bitmap renderFirstPageThumbnail(Context context, File file) {
        MuPDFCore core = null;
        try {
            core = new MuPDFCore(context, file.getPath());
            PointF size = core.getPageSize(0);
            // For example, a 1080 px wide screen gives a 270 px wide thumbnail, and a 612 x 792
            // page then gives 270 * 792 / 612 = 349 px high. Both sides are held at 1 or more, so
            // createBitmap never gets a zero size.
            int width = Math.max(1, ScreenUtils.getScreenWidth(context) / 4);
            int height = Math.max(1, (int) (width * size.y / size.x));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            core.drawPage(bitmap, 0, width, height, 0, 0, width, height, core.new Cookie());
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (core != null) {
                // Frees the native document whether the render succeeded or threw.
                core.onDestroy();
            }
        }
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static boolean isFavorite(Context context, String path) {
        // Reads the stored list on each call, not the flags on the models in allPdfs.
        return FavoritesStore.getFavoriteList(context).contains(path);
    }

    public static boolean isRecent(Context context, String path) {
        return FavoritesStore.getRecentList(context).contains(path);
    }

    /**
     * The file behind a file uri or an external-storage document uri; "" otherwise.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                && DocumentsContract.isDocumentUri(context, uri)) {
            // A primary-volume document id has the form primary:relative/path, and limit 2 keeps
            // any later colons inside the path. Ids from other volumes leave path null, which
            // gives "".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        return path != null && new File(path).isFile() ? path : "";
    }

    /**
     * Copies the uri's content into the app's private files folder; "" when it can't be read.
     */
    public static String copyUriToFilesDir(Uri uri, Context context) {
        return copyUri(context, uri, context.getFilesDir());
    }

    /**
     * Copies the uri's content into the app's folder on storage; "" when it can't be read.
     */
    public static String copyUriToPdfDir(Context context, Uri uri) {
        if (appDir == null) {
            init(context);
        }
        File dir = new File(appDir);
        dir.mkdirs();
        return copyUri(context, uri, dir);
    }

    /**
     * The file named by the provider's _data column; "" when there is none.
     */
    public static String getDataPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no _data column, and the
                // catch below turns that into "".
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    private static String copyUri(Context context, Uri uri, File dir) {
        // A file already in dir with the same name is overwritten.
        File out = new File(dir, displayName(context, uri));
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            return "";
        }
        if (in == null) {
            return "";
        }
        try {
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    // The output closes first and the input after it, and both close even when the
                    // copy throws.
                    os.close();
                }
            } finally {
                in.close();
            }
            return out.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so that a failed copy leaves no truncated PDF behind.
            out.delete();
            return "";
        }
    }

    // The provider's display name, else the uri's last segment; callers cut the extension off it.
    private static String displayName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            // This fallback name, distinct per millisecond, is used when neither the provider nor
            // the uri gives a name.
            name = "file_" + System.currentTimeMillis() + ".pdf";
        }
        // Keeps only the part after the last slash, so a segment such as Download/a.pdf becomes
        // a.pdf and the copy lands directly in dir.
        return name.substring(name.lastIndexOf('/') + 1);
    }
}

package com.taldaria.pdfreader.pdfviewer.util;

import android.content.Context;

import b.b.b.b1.c4;
import b.b.b.b1.e1;
import b.b.b.b1.l3;
import b.b.b.i0;
import b.b.b.k;
import b.b.b.m;
import b.b.b.t;

import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PdfOperations {

    /**
     * Shared instance, and SimpleDateFormat is not thread-safe, so concurrent operations need
     * outside synchronization. Minute resolution: two runs in the same minute get the same folder
     * and file names.
     */
    static SimpleDateFormat timestampFormat = new SimpleDateFormat("ddMMyy_HHmm", Locale.US);

    /**
     * Writes one file per page into a new folder under splitDir. On success the callback receives
     * the folder path, not a file path.
     */
    public static void splitAllPages(Context context,
                                     ResultCallback resultCallback,
                                     PdfEntityModel pdfEntityModel) {
        try {
            k document;
            e1 copy;

            String folderName = pdfEntityModel.getName()
                + timestampFormat.format(System.currentTimeMillis());
            String folderPath = PdfFileHelper.splitDir + "/" + folderName;

            File newSplitDir = new File(folderPath);
            if (!newSplitDir.exists()) {
                newSplitDir.mkdirs();
            }

            l3 pageCounter = new l3(pdfEntityModel.getPath());
            // The counter starts at 1 and includes the bound pageCounter.e().
            for (int i = 1; i <= pageCounter.e(); i++) {
                document = new k();
                copy = new e1(document, new FileOutputStream(
                    newSplitDir + "/" + pdfEntityModel.getName() + "_page" + i + ".pdf"));
                document.open();
                copy.a(copy.a(pageCounter, i));
                document.close();
                // Each page is added to the library as soon as it is written. If a later page
                // fails, the earlier files stay on disk and in the library, but the callback still
                // reports false.
                addToLibrary(context,
                    newSplitDir + "/" + pdfEntityModel.getName() + "_page" + i + ".pdf");
            }
            resultCallback.onResult(true, newSplitDir.getPath());
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Each int[] is an inclusive {start, end} pair. All ranges go, in list order, into one output
     * file.
     */
    public static void extractRanges(Context context,
                                   ResultCallback resultCallback,
                                   PdfEntityModel pdfEntityModel,
                                   ArrayList<int[]> arrayList) {
        try {
            String timestamp = timestampFormat.format(System.currentTimeMillis());

            String folderName = pdfEntityModel.getName()
                + timestampFormat.format(System.currentTimeMillis());
            String folderPath = PdfFileHelper.splitDir + "/" + folderName;

            File newSplitDir = new File(folderPath);
            if (!newSplitDir.exists()) {
                newSplitDir.mkdirs();
            }

            k document = new k();
            l3 pdfReader = new l3(pdfEntityModel.getPath());
            e1 copy = new e1(document, new FileOutputStream(
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf"));

            document.open();
            for (int i = 0; i < arrayList.size(); i++) {
                // If start is greater than end, this range adds nothing.
                for (int j = arrayList.get(i)[0]; j <= arrayList.get(i)[1]; j++) {
                    copy.a(copy.a(pdfReader, j));
                }
            }
            document.close();
            addToLibrary(
                context,
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf");
            resultCallback.onResult(true, newSplitDir.getPath());
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Output goes straight into convertFromImageDir with no timestamped subfolder.
     */
    public static void imagesToPdf(Context context,
                                   ResultCallback resultCallback,
                                   ArrayList<String> imagePaths) {
        k document;
        t image;
        float docWidth, imageWidth, X, docHeight, imageHeight, Y;
        String dateTime = timestampFormat.format(System.currentTimeMillis());
        String fileName = "Convert_" + dateTime + ".pdf";
        String filePath = PdfFileHelper.convertFromImageDir + "/" + fileName;
        File file = new File(filePath);

        try {
            document = new k();
            c4.a(document, new FileOutputStream(file));
            document.open();

            for (String path : imagePaths) {

                image = t.a(path);
                image.c(i0.b.C(), i0.b.x());
                docWidth = i0.b.C();
                // Read after image.c(...), so any change that call makes is included.
                imageWidth = image.a0();
                // Centre offset. For example, docWidth 600 and imageWidth 400 give X = 100. The
                // same applies to Y.
                X = (docWidth - imageWidth) / 2;
                docHeight = i0.b.x();
                imageHeight = image.Z();
                Y = (docHeight - imageHeight) / 2;
                image.d(X, Y);
                image.d(1);
                document.a((m) image);
                document.a();
            }

            document.close();
            // The callback fires before the file is added to the library. This order differs from
            // the other operations.
            resultCallback.onResult(true, file.getPath());
            addToLibrary(context, filePath);
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Pages are appended in list order, and every page of each source is included. The ".pdf"
     * extension is added here, so fileName should not include it.
     */
    public static void mergePdfs(Context context,
                                 ResultCallback resultCallback,
                               ArrayList<PdfEntityModel> sourcePaths, String fileName) {
        try {
            String folderName = "Merge_" + timestampFormat.format(System.currentTimeMillis());
            String folderPath = PdfFileHelper.mergeDir + "/" + folderName;

            File newMergeDir = new File(folderPath);
            if (!newMergeDir.exists()) {
                newMergeDir.mkdirs();
            }

            k document = new k();

            String destinationFilePath = newMergeDir + "/" + fileName + ".pdf";
            e1 copy = new e1(document, new FileOutputStream(destinationFilePath));
            l3 pdfReader;

            document.open();
            for (int i = 0; i < sourcePaths.size(); i++) {
                pdfReader = new l3(sourcePaths.get(i).getPath());
                int n = pdfReader.e();
                for (int page = 1; page <= n; page++) {
                    copy.a(copy.a(pdfReader, page));
                }
            }
            document.close();
            addToLibrary(context, destinationFilePath);
            resultCallback.onResult(true, destinationFilePath);
        } catch (Exception e) {
            // Only this operation prints the stack trace before reporting failure.
            e.printStackTrace();
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Appends an entry and its thumbnail in two separate lists, which are kept index-aligned by
     * always adding to both.
     */
    public static void addToLibrary(Context context, String path) {
        File toAddFile = new File(path);
        PdfEntityModel pdfEntityModel = new PdfEntityModel();
        pdfEntityModel.setPath(toAddFile.getPath());
        try {
            String fileName = pdfEntityModel.getPath()
                .substring(pdfEntityModel.getPath().lastIndexOf("/") + 1);
            // Drops the last 4 characters. For example, "report_page3.pdf" becomes "report_page3".
            // A name shorter than 4 characters throws, and the entry gets an empty name instead.
            pdfEntityModel.setName(fileName.substring(0, fileName.length() - 4));
        } catch (Exception e) {
            pdfEntityModel.setName("");
        }

        pdfEntityModel.setSize(toAddFile.length());
        pdfEntityModel.setDate(toAddFile.lastModified());
        pdfEntityModel.setFavorite(0);
        pdfEntityModel.setRecent(0);

        PdfFileHelper.allPdfs.add(pdfEntityModel);
        PdfFileHelper.thumbnails.add(PdfFileHelper.renderFirstPageThumbnail(context, new File(
            pdfEntityModel.getPath())));
    }

    /**
     * Like extractRanges, except that each range gets its own file, numbered from (1) in list
     * order.
     */
    public static void splitRanges(Context context,
                                   ResultCallback resultCallback,
                                   PdfEntityModel pdfEntityModel,
                                   ArrayList<int[]> arrayList) {
        try {
            String timestamp = timestampFormat.format(System.currentTimeMillis());

            String folderName = pdfEntityModel.getName() + timestamp;
            String folderPath = PdfFileHelper.splitDir + "/" + folderName;

            File newSplitDir = new File(folderPath);
            if (!newSplitDir.exists()) {
                newSplitDir.mkdirs();
            }

            e1 copy;
            l3 pdfReader = new l3(pdfEntityModel.getPath());

            // The shared timestamp keeps every file from one call in the same folder with the same
            // name stem.
            for (int i = 0; i < arrayList.size(); i++) {

                k document = new k();
                copy = new e1(document,
                    new FileOutputStream(
                        newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + "("
                            + (i + 1) + ").pdf"));
                document.open();

                for (int j = arrayList.get(i)[0]; j <= arrayList.get(i)[1]; j++) {
                    copy.a(copy.a(pdfReader, j));
                }
                document.close();
                addToLibrary(
                    context,
                    newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + "("
                        + (i + 1) + ").pdf");
            }

            resultCallback.onResult(true, newSplitDir.getPath());
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Pages are written in list order, and duplicates are copied again.
     */
    public static void extractPages(Context context,
                                    ResultCallback resultCallback,
                                    PdfEntityModel pdfEntityModel,
                                    ArrayList<Integer> pagesToSave) {
        try {
            String timestamp = timestampFormat.format(System.currentTimeMillis());

            String folderName = pdfEntityModel.getName()
                + timestampFormat.format(System.currentTimeMillis());
            String folderPath = PdfFileHelper.splitDir + "/" + folderName;

            File newSplitDir = new File(folderPath);
            if (!newSplitDir.exists()) {
                newSplitDir.mkdirs();
            }

            k document = new k();
            l3 pdfReader = new l3(pdfEntityModel.getPath());
            e1 copy = new e1(document, new FileOutputStream(
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf"));

            document.open();
            for (int i = 0; i < pagesToSave.size(); i++) {

                // page indexes in the list are zero-based
                int pageNumber = pagesToSave.get(i) + 1;
                copy.a(copy.a(pdfReader, pageNumber));
            }
            document.close();
            addToLibrary(
                context,
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf");
            resultCallback.onResult(true, newSplitDir.getPath());
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

}

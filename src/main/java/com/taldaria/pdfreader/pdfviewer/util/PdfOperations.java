/*
 * Builds new PDF files from existing PDFs or images: splitting, extracting, merging, and
 * converting images. Each public operation reads sources with PdfReader or Image, writes through a
 * Document bound to PdfCopy or PdfWriter, then passes every finished file to addToLibrary.
 * addToLibrary appends an entry to the shared PdfFileHelper.allPdfs and thumbnails lists. Each
 * operation then reports through ResultCallback: true with a folder or file path, or false with ""
 * when any exception is thrown. Output folders and files are named with timestampFormat, so names
 * are unique only to the minute.
 */
package com.taldaria.pdfreader.pdfviewer.util;

import android.content.Context;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PdfOperations {

    /**
     * Two digits each for day, month, year, hour and minute. Two runs on the same source within
     * one minute therefore produce the same folder and file names.
     */
    static SimpleDateFormat timestampFormat = new SimpleDateFormat("ddMMyy_HHmm", Locale.US);

    /**
     * Writes each source page to its own file <name>_pageN.pdf in a new timestamped folder under
     * splitDir. The callback receives the folder path.
     */
    public static void splitAllPages(Context context,
                                     ResultCallback resultCallback,
                                     PdfEntityModel pdfEntityModel) {
        try {
            Document document;
            PdfCopy copy;

            String folderName = pdfEntityModel.getName()
                + timestampFormat.format(System.currentTimeMillis());
            // The name and timestamp are joined with no separator between them.
            String folderPath = PdfFileHelper.splitDir + "/" + folderName;

            File newSplitDir = new File(folderPath);
            // An existing folder is reused, and FileOutputStream overwrites any same-named file
            // inside it.
            if (!newSplitDir.exists()) {
                newSplitDir.mkdirs();
            }

            PdfReader pdfReader = new PdfReader(pdfEntityModel.getPath());
            // The counter starts at 1 and includes the bound pdfReader.getNumberOfPages().
            for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                // A fresh Document and PdfCopy are needed per page, because closing a document
                // ends its output file.
                document = new Document();
                copy = new PdfCopy(document, new FileOutputStream(
                    newSplitDir + "/" + pdfEntityModel.getName() + "_page" + i + ".pdf"));
                document.open();
                copy.addPage(copy.getImportedPage(pdfReader, i));
                // The file must be closed here, before addToLibrary reads its length and renders
                // its thumbnail.
                document.close();
                addToLibrary(context,
                    newSplitDir + "/" + pdfEntityModel.getName() + "_page" + i + ".pdf");
            }
            // Reached only after every page is written. If a later page throws, files already
            // written stay on disk and stay registered, while the callback reports false.
            resultCallback.onResult(true, newSplitDir.getPath());
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Copies every range, in list order, into one file. Each int[] is {first, last}, one-based and
     * inclusive. For example, {1,2} then {5,5} gives pages 1, 2, 5. Overlapping ranges repeat
     * pages, and a range whose first exceeds its last adds nothing.
     */
    public static void extractRanges(Context context,
                                   ResultCallback resultCallback,
                                   PdfEntityModel pdfEntityModel,
                                   ArrayList<int[]> pageRanges) {
        try {
            String timestamp = timestampFormat.format(System.currentTimeMillis());

            String folderName = pdfEntityModel.getName()
                + timestampFormat.format(System.currentTimeMillis());
            String folderPath = PdfFileHelper.splitDir + "/" + folderName;

            File newSplitDir = new File(folderPath);
            if (!newSplitDir.exists()) {
                newSplitDir.mkdirs();
            }

            Document document = new Document();
            PdfReader pdfReader = new PdfReader(pdfEntityModel.getPath());
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf"));

            document.open();
            for (int i = 0; i < pageRanges.size(); i++) {
                // j is passed straight to getImportedPage, which counts pages from 1.
                for (int j = pageRanges.get(i)[0]; j <= pageRanges.get(i)[1]; j++) {
                    copy.addPage(copy.getImportedPage(pdfReader, j));
                }
            }
            document.close();
            addToLibrary(
                context,
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf");
            // The callback gets the folder path, not the path of the single file inside it.
            resultCallback.onResult(true, newSplitDir.getPath());
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Places each image, in list order, on its own A4 page of one file Convert_<timestamp>.pdf in
     * convertFromImageDir.
     */
    public static void imagesToPdf(Context context,
                                   ResultCallback resultCallback,
                                   ArrayList<String> imagePaths) {
        Document document;
        Image image;
        float docWidth, imageWidth, x, docHeight, imageHeight, y;
        String dateTime = timestampFormat.format(System.currentTimeMillis());
        String fileName = "Convert_" + dateTime + ".pdf";
        String filePath = PdfFileHelper.convertFromImageDir + "/" + fileName;
        File file = new File(filePath);

        try {
            document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            for (String path : imagePaths) {

                image = Image.getInstance(path);
                // Scales the image while keeping its aspect ratio, so it fits within the A4 width
                // and height.
                image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                docWidth = PageSize.A4.getWidth();
                // Read after image.scaleToFit(...), so any change that call makes is included.
                imageWidth = image.getScaledWidth();
                // Centre offset. For example, docWidth 600 and imageWidth 400 give x = 100. The
                // same applies to y.
                x = (docWidth - imageWidth) / 2;
                docHeight = PageSize.A4.getHeight();
                imageHeight = image.getScaledHeight();
                y = (docHeight - imageHeight) / 2;
                // PDF coordinates start at the bottom-left corner, so y is measured up from the
                // page bottom.
                image.setAbsolutePosition(x, y);
                image.setAlignment(Image.MIDDLE);
                document.add(image);
                // Starts a new page so that the next image is not drawn onto the current one.
                document.newPage();
            }

            document.close();
            resultCallback.onResult(true, file.getPath());
            addToLibrary(context, filePath);
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Concatenates every page of each source, in list order, into <fileName>.pdf inside a new
     * Merge_<timestamp> folder under mergeDir. Unlike the split operations, the callback receives
     * the file path.
     */
    public static void mergePdfs(Context context,
                                 ResultCallback resultCallback,
                               ArrayList<PdfEntityModel> sourcePdfs, String fileName) {
        try {
            String folderName = "Merge_" + timestampFormat.format(System.currentTimeMillis());
            String folderPath = PdfFileHelper.mergeDir + "/" + folderName;

            File newMergeDir = new File(folderPath);
            if (!newMergeDir.exists()) {
                newMergeDir.mkdirs();
            }

            Document document = new Document();

            // fileName is used as given, with ".pdf" appended.
            String destinationFilePath = newMergeDir + "/" + fileName + ".pdf";
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(destinationFilePath));
            PdfReader pdfReader;

            document.open();
            for (int i = 0; i < sourcePdfs.size(); i++) {
                // Each source needs its own reader; its pages are imported by one-based number up
                // to its own page count n.
                pdfReader = new PdfReader(sourcePdfs.get(i).getPath());
                int n = pdfReader.getNumberOfPages();
                for (int page = 1; page <= n; page++) {
                    copy.addPage(copy.getImportedPage(pdfReader, page));
                }
            }
            document.close();
            addToLibrary(context, destinationFilePath);
            resultCallback.onResult(true, destinationFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, "");
        }
    }

    /**
     * Builds a PdfEntityModel for a file already on disk. It adds one entry to allPdfs and one
     * thumbnail to thumbnails in the same call, with favorite and recent set to 0.
     */
    public static void addToLibrary(Context context, String path) {
        File toAddFile = new File(path);
        PdfEntityModel pdfEntityModel = new PdfEntityModel();
        pdfEntityModel.setPath(toAddFile.getPath());
        try {
            // The name is the text after the last "/", minus its last four characters. For
            // example, "/x/doc_page3.pdf" gives "doc_page3".
            String fileName = pdfEntityModel.getPath()
                .substring(pdfEntityModel.getPath().lastIndexOf("/") + 1);
            pdfEntityModel.setName(fileName.substring(0, fileName.length() - 4));
        } catch (Exception e) {
            // Reached when the file name is shorter than four characters, because substring then
            // throws.
            pdfEntityModel.setName("");
        }

        // Size and date come from disk, so the caller must have closed the file first.
        pdfEntityModel.setSize(toAddFile.length());
        pdfEntityModel.setDate(toAddFile.lastModified());
        pdfEntityModel.setFavorite(0);
        pdfEntityModel.setRecent(0);

        PdfFileHelper.allPdfs.add(pdfEntityModel);
        PdfFileHelper.thumbnails.add(PdfFileHelper.renderFirstPageThumbnail(context, new File(
            pdfEntityModel.getPath())));
    }

    /**
     * Like extractRanges, but each range goes to its own file numbered from 1. For example, ranges
     * {1,3} and {4,6} produce <name>_split_<ts>(1).pdf with pages 1–3 and (2).pdf with pages 4–6.
     * One reader serves all ranges.
     */
    public static void splitRanges(Context context,
                                   ResultCallback resultCallback,
                                   PdfEntityModel pdfEntityModel,
                                   ArrayList<int[]> pageRanges) {
        try {
            String timestamp = timestampFormat.format(System.currentTimeMillis());

            // Reuses the same timestamp string for the folder and every file name, so they all
            // match.
            String folderName = pdfEntityModel.getName() + timestamp;
            String folderPath = PdfFileHelper.splitDir + "/" + folderName;

            File newSplitDir = new File(folderPath);
            if (!newSplitDir.exists()) {
                newSplitDir.mkdirs();
            }

            PdfCopy copy;
            PdfReader pdfReader = new PdfReader(pdfEntityModel.getPath());

            for (int i = 0; i < pageRanges.size(); i++) {

                Document document = new Document();
                copy = new PdfCopy(document,
                    new FileOutputStream(
                        newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + "("
                            + (i + 1) + ").pdf"));
                document.open();

                for (int j = pageRanges.get(i)[0]; j <= pageRanges.get(i)[1]; j++) {
                    copy.addPage(copy.getImportedPage(pdfReader, j));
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
     * Copies the listed pages, in list order, into one file. Duplicates in the list repeat the
     * page.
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

            Document document = new Document();
            PdfReader pdfReader = new PdfReader(pdfEntityModel.getPath());
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf"));

            document.open();
            for (int i = 0; i < pagesToSave.size(); i++) {

                // page indexes in the list are zero-based
                int pageNumber = pagesToSave.get(i) + 1;
                copy.addPage(copy.getImportedPage(pdfReader, pageNumber));
            }
            document.close();
            addToLibrary(
                context,
                newSplitDir + "/" + pdfEntityModel.getName() + "_split_" + timestamp + ".pdf");
            // The callback gets the folder path, as in the other split operations.
            resultCallback.onResult(true, newSplitDir.getPath());
        } catch (Exception e) {
            resultCallback.onResult(false, "");
        }
    }

}

package com.taldaria.pdfreader.pdfviewer.view.custom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Hosts a tool panel in an activity and makes and reads the PDFs the tool tests use. */
class ToolTestSupport {

    /** An activity with the app's theme, the library emptied and its folders made on storage. */
    static AppCompatActivity startHost() {
        runTasksNow();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        PdfFileHelper.init(activity);
        PdfFileHelper.allPdfs = new ArrayList<>();
        PdfFileHelper.thumbnails = new ArrayList<>();
        return activity;
    }

    /** AsyncTask work runs at once on the calling thread; its onPostExecute still goes through the looper. */
    static void runTasksNow() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Shows the panel GONE as the activity's content, as MainActivity's layout holds it. */
    static <T extends View> T host(AppCompatActivity activity, T panel) {
        panel.setVisibility(View.GONE);
        activity.setContentView(panel);
        return panel;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(700);
    }

    /** The row at the position, with the list laid out tall enough to hold it. */
    static View itemAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickItem(RecyclerView list, int position) {
        itemAt(list, position).performClick();
        idle(100);
    }

    /** One page per text, each with a black box and its text; the file joins the library. */
    static PdfEntityModel makePdf(String name, String... pageTexts) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.addRect(50, 400, 300, 300);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 24);
                    cs.newLineAtOffset(60, 300);
                    cs.showText(text);
                    cs.endText();
                }
            }
            doc.save(file);
        }
        PdfEntityModel model = new PdfEntityModel();
        model.setPath(file.getPath());
        model.setName(name);
        model.setSize(file.length());
        model.setDate(file.lastModified());
        PdfFileHelper.allPdfs.add(model);
        return model;
    }

    /** The text of each page, in order. */
    static List<String> pageTexts(File pdf) throws Exception {
        List<String> texts = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                texts.add(stripper.getText(doc).trim());
            }
        }
        return texts;
    }

    /** Descriptors this process holds open on the file, as Linux lists them. */
    static int openHandles(String path) throws Exception {
        String target = new File(path).getCanonicalPath();
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(target)) {
                    count++;
                }
            } catch (IOException | UnsupportedOperationException gone) {
                // closed while listed
            }
        }
        return count;
    }

    /** Every PDF under the folder, sorted by path. */
    static List<File> pdfsUnder(String dir) {
        List<File> found = new ArrayList<>();
        collect(new File(dir), found);
        found.sort(null);
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, found);
            } else if (f.getName().endsWith(".pdf")) {
                found.add(f);
            }
        }
    }
}

/*
 * Opens the PDF at the given path with PDFBox and serves the viewer: page sizes, rendered patches,
 * text lines, search boxes, annotation boxes, new markup, ink and free-text annotations, deletion
 * and saving back to the same file. Every public method is synchronized on the core, so a render,
 * a text read and a save never overlap on the one PDDocument. The private helper shown maps PDF
 * user space to the shown page, and its inverse maps touches back when annotations are written.
 * readText runs a PageText stripper whose lines and per-character boxes feed both textLines and
 * searchPage. Edits set changed until save writes, swaps and reopens the file.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The document core the viewer and tools call. MuPDF's native library can't be had here, so
 * PDFBox does the work: counting, rendering, text, search, annotations and saving. Coordinates
 * are PDF points on the page as shown: origin at its top-left, y down.
 */
public class MuPDFCore {
    static {
        // PDFBox renders through java.awt, which needs no display.
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * The file that open reads and save overwrites; it never changes for the life of the core.
     */
    private final String path;
    private PDDocument document;
    /**
     * Bound to the current document; open makes a new one each time the document is reloaded, so
     * the two stay paired.
     */
    private PDFRenderer renderer;
    /**
     * Set by every annotation add or delete and cleared only after a successful save.
     */
    private boolean changed = false;

    public MuPDFCore(Context context, String path) throws Exception {
        this.path = path;
        open();
    }

    /**
     * Called from the constructor and again by save after the old document is closed, so it must
     * replace both fields together.
     */
    private void open() throws IOException {
        document = PDDocument.load(new File(path));
        renderer = new PDFRenderer(document);
    }

    public synchronized int countPages() {
        return document.getNumberOfPages();
    }

    /**
     * The page is zero-based; the size is the crop box in points, swapped for a quarter turn, e.g.
     * a 612 x 792 crop box with /Rotate 90 gives 792 x 612.
     */
    public synchronized PointF getPageSize(int page) {
        PDPage p = document.getPage(page);
        PDRectangle box = p.getCropBox();
        // 90 and 270 leave a remainder of 90, while 0 and 180 keep width and height as they are.
        if (p.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Checked by drawPage only before and after PDFBox renders, so an abort during rendering does
     * not stop it but does keep its pixels out of the bitmap.
     */
    public class Cookie {
        private volatile boolean aborted = false;

        public void abort() {
            aborted = true;
        }
    }

    /**
     * Renders the patchW x patchH window at (patchX, patchY) of the page scaled to pageW x pageH
     * into bm, which must be at least patchW x patchH.
     */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
        // A cancelled render skips the costly PDFBox work entirely.
        if (cookie != null && cookie.aborted) {
            return;
        }
        PointF size = getPageSize(page);
        // ARGB ints read back by getRGB match the layout Bitmap.setPixels takes, so no conversion
        // is needed.
        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, patchW, patchH);
            // Shifting by the patch origin makes the patch's top-left land at pixel (0, 0); with a
            // full-page patch this is no shift.
            g.translate(-patchX, -patchY);
            // The two scales are separate, e.g. a 612-point-wide page drawn 1224 pixels wide gets
            // an x scale of 2.0.
            renderer.renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            g.dispose();
        }
        // An abort that arrived while rendering leaves bm untouched.
        if (cookie != null && cookie.aborted) {
            return;
        }
        int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
        bm.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
    }

    /**
     * One array of words per line, in the order PageText built them; a page whose text cannot be
     * read gives no lines rather than null.
     */
    public synchronized TextWord[][] textLines(int page) {
        PageText text = readText(page);
        if (text == null) {
            return new TextWord[0][];
        }
        TextWord[][] lines = new TextWord[text.lines.size()][];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = text.lines.get(i).toArray(new TextWord[0]);
        }
        return lines;
    }

    /**
     * Case-insensitive, non-overlapping matches in the page's text, each turned into the union of
     * its characters' boxes; an empty query finds nothing.
     */
    public synchronized RectF[] searchPage(int page, String text) {
        PageText pageText = readText(page);
        if (pageText == null) {
            return new RectF[0];
        }
        String all = pageText.text.toString();
        ArrayList<RectF> hits = new ArrayList<>();
        int i = 0;
        while (text.length() > 0 && i + text.length() <= all.length()) {
            // PageText keeps text and chars the same length, so the string index i of a match is
            // also the index of its first character box.
            if (!all.regionMatches(true, i, text, 0, text.length())) {
                i++;
                continue;
            }
            RectF box = new RectF();
            // Null entries are the spaces PageText inserts between words and lines; they add no
            // area, so a match spanning words still gets one box over both.
            for (int k = i; k < i + text.length(); k++) {
                TextChar c = pageText.chars.get(k);
                if (c != null) {
                    box.union(c);
                }
            }
            hits.add(box);
            // Skipping past the whole match keeps hits from overlapping, e.g. "aa" in "aaa" yields
            // one box.
            i += text.length();
        }
        return hits.toArray(new RectF[0]);
    }

    /**
     * Boxes are in shown-page points, one per entry of the page's annotation list and in that
     * order, so an index here is the index deleteAnnotation takes.
     */
    public synchronized Annotation[] getAnnotations(int page) {
        PDPage p = document.getPage(page);
        AffineTransform shown = shown(p);
        List<PDAnnotation> list;
        try {
            list = p.getAnnotations();
        } catch (IOException e) {
            return new Annotation[0];
        }
        Annotation[] annotations = new Annotation[list.size()];
        for (int i = 0; i < annotations.length; i++) {
            PDAnnotation a = list.get(i);
            PDRectangle r = a.getRectangle();
            // An annotation without /Rect gets an empty box at the origin so the array still lines
            // up with the list.
            RectF box = r == null ? new RectF()
                    : shownBox(shown, r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
            annotations[i] = new Annotation(box.left, box.top, box.right, box.bottom, typeOf(a.getSubtype()));
        }
        return annotations;
    }

    public synchronized void addMarkupAnnotation(int page, PointF[] quadPoints, Annotation.Type type, int color) {
        PDPage p = document.getPage(page);
        // Touch points arrive in shown-page coordinates; the inverse takes them back to PDF user
        // space.
        AffineTransform toPdf = inverse(shown(p));
        String subtype = type == Annotation.Type.UNDERLINE ? PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE
                : type == Annotation.Type.STRIKEOUT ? PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT
                : PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT;
        PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(subtype);
        // Each quad is written in the order other readers expect: top-left, top-right,
        // bottom-left, bottom-right, whatever order its four points came in.
        float[] quads = new float[quadPoints.length / 4 * 8];
        // Starts empty, and RectF.union ignores an empty box on its first call, so all ends up as
        // the union of the quads alone.
        RectF all = new RectF();
        for (int q = 0; q < quadPoints.length / 4; q++) {
            // Each group of four points is reduced to its bounding box, which is why their order
            // does not matter.
            RectF shownQuad = new RectF(quadPoints[q * 4].x, quadPoints[q * 4].y, quadPoints[q * 4].x, quadPoints[q * 4].y);
            for (int k = 1; k < 4; k++) {
                shownQuad.union(quadPoints[q * 4 + k].x, quadPoints[q * 4 + k].y);
            }
            // In PDF space after shownBox, top holds the smaller y (bottom of the text) and bottom
            // the larger.
            RectF r = shownBox(toPdf, shownQuad.left, shownQuad.top, shownQuad.right, shownQuad.bottom);
            // Since r.bottom is the larger PDF y, the first pair is the visual top-left and the
            // last pair the bottom-right.
            float[] quad = {r.left, r.bottom, r.right, r.bottom, r.left, r.top, r.right, r.top};
            System.arraycopy(quad, 0, quads, q * 8, 8);
            all.union(r);
        }
        markup.setQuadPoints(quads);
        markup.setColor(new PDColor(rgb(color), PDDeviceRGB.INSTANCE));
        addAnnotation(p, markup, all, color);
    }

    public synchronized void addInkAnnotation(int page, PointF[][] arcs, int color, float thickness) {
        PDPage p = document.getPage(page);
        AffineTransform toPdf = inverse(shown(p));
        PDAnnotationMarkup ink = new PDAnnotationMarkup();
        // Turns a plain markup annotation into an ink annotation by setting its /Subtype name
        // directly.
        ink.getCOSObject().setName(COSName.SUBTYPE, "Ink");
        float[][] inkList = new float[arcs.length][];
        // Stays null until a first point is seen, so an arcs array whose strokes have no points
        // adds nothing.
        RectF all = null;
        for (int i = 0; i < arcs.length; i++) {
            inkList[i] = new float[arcs[i].length * 2];
            for (int k = 0; k < arcs[i].length; k++) {
                Point2D pt = toPdf.transform(new Point2D.Float(arcs[i][k].x, arcs[i][k].y), null);
                inkList[i][k * 2] = (float) pt.getX();
                inkList[i][k * 2 + 1] = (float) pt.getY();
                if (all == null) {
                    all = new RectF((float) pt.getX(), (float) pt.getY(), (float) pt.getX(), (float) pt.getY());
                }
                all.union((float) pt.getX(), (float) pt.getY());
            }
        }
        if (all == null) {
            return;
        }
        // Negative insets grow the box by the stroke thickness on each side, e.g. a thickness of 3
        // widens it by 6 in each direction, so the stroke's edges stay inside /Rect.
        all.inset(-thickness, -thickness);
        ink.setInkList(inkList);
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(thickness);
        ink.setBorderStyle(border);
        ink.setColor(new PDColor(rgb(color), PDDeviceRGB.INSTANCE));
        addAnnotation(p, ink, all, color);
    }

    /**
     * rect is in shown-page points; it is mapped to PDF space and normalized by shownBox before
     * becoming the annotation's /Rect.
     */
    public synchronized void addFreeTextAnnotation(int page, RectF rect, String text, int color, float fontSize) {
        PDPage p = document.getPage(page);
        RectF r = shownBox(inverse(shown(p)), rect.left, rect.top, rect.right, rect.bottom);
        PDAnnotationMarkup freeText = new PDAnnotationMarkup();
        freeText.getCOSObject().setName(COSName.SUBTYPE, "FreeText");
        freeText.setContents(text);
        float[] rgb = rgb(color);
        // Locale.US keeps a dot as the decimal mark, e.g. size 12 in pure red gives "/Helv 12.00
        // Tf 1.000 0.000 0.000 rg".
        freeText.setDefaultAppearance(String.format(Locale.US, "/Helv %.2f Tf %.3f %.3f %.3f rg",
                fontSize, rgb[0], rgb[1], rgb[2]));
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(0);
        freeText.setBorderStyle(border);
        // A free text's /C would fill its background, so its colour goes only to the text.
        addAnnotation(p, freeText, r, color);
    }

    /**
     * annotIndex is a position in the list getAnnotations reports for this page; only IOException
     * is caught, so an index out of range throws.
     */
    public synchronized void deleteAnnotation(int page, int annotIndex) {
        PDPage p = document.getPage(page);
        try {
            List<PDAnnotation> list = p.getAnnotations();
            list.remove(annotIndex);
            p.setAnnotations(list);
            changed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean hasChanges() {
        return changed;
    }

    /**
     * Writes the whole document to a file beside it, then puts that in the original's place and
     * reopens it, since PDFBox still reads the open file while it writes.
     */
    public synchronized void save() throws Exception {
        // The temporary file sits beside the original so the rename stays in the same directory.
        File file = new File(path);
        File temp = new File(path + ".saving");
        document.save(temp);
        // Closing first releases the original file before the rename replaces it.
        document.close();
        // When the rename fails, the temporary copy is removed and the unchanged original is
        // reopened so the core stays usable, and changed stays true.
        if (!temp.renameTo(file)) {
            temp.delete();
            open();
            throw new IOException("Could not replace " + path);
        }
        // Reopening gives a fresh document and renderer over the saved file.
        open();
        changed = false;
    }

    public synchronized void onDestroy() {
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The ad unit ids are strings the code hides; none is given here.
    public static String getAdmobBannerId() {
        return "";
    }

    public static String getAdmobInterestitialId() {
        return "";
    }

    public static String getAdmobNativeId() {
        return "";
    }

    public static String getFacebookFullAdsId() {
        return "";
    }

    public static String getFacebookNativeId() {
        return "";
    }

    public static String getFacebookNativeBannerId() {
        return "";
    }

    /**
     * pdfRect must already be in PDF user space with top as its smaller y, as shownBox returns it.
     */
    private void addAnnotation(PDPage p, PDAnnotationMarkup annotation, RectF pdfRect, int color) {
        // PDRectangle takes lower-left x and y then width and height, and pdfRect.top holds the
        // lower-left y here.
        annotation.setRectangle(new PDRectangle(pdfRect.left, pdfRect.top, pdfRect.width(), pdfRect.height()));
        // Opacity is written only for translucent colours, e.g. alpha 128 gives 0.502.
        if (android.graphics.Color.alpha(color) < 255) {
            annotation.setConstantOpacity(android.graphics.Color.alpha(color) / 255f);
        }
        annotation.setPrinted(true);
        // Appearance streams are built before the annotation joins the page so the renderer can
        // draw it at once.
        annotation.constructAppearances(document);
        try {
            List<PDAnnotation> list = p.getAnnotations();
            list.add(annotation);
            p.setAnnotations(list);
            changed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the alpha channel and scales each channel to 0..1, e.g. 0xFF808080 gives about 0.502
     * for each of the three.
     */
    private static float[] rgb(int color) {
        return new float[]{android.graphics.Color.red(color) / 255f,
                android.graphics.Color.green(color) / 255f, android.graphics.Color.blue(color) / 255f};
    }

    /**
     * A subtype whose upper-cased name matches an Annotation.Type constant maps to it; anything
     * else, including a null subtype, becomes UNKNOWN.
     */
    private static Annotation.Type typeOf(String subtype) {
        // "3D" is handled on its own because a Java enum constant cannot start with a digit.
        if ("3D".equals(subtype)) {
            return Annotation.Type.A3D;
        }
        // valueOf throws IllegalArgumentException for an unknown name and toUpperCase a
        // NullPointerException for null; both are RuntimeExceptions caught below.
        try {
            return Annotation.Type.valueOf(subtype.toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            return Annotation.Type.UNKNOWN;
        }
    }

    /**
     * PDF user space to the page as shown (points, origin top-left, y down, /Rotate applied),
     * the same way PDFRenderer places a page.
     */
    private static AffineTransform shown(PDPage p) {
        // Transforms apply right to left: shift the crop box to the origin, flip y, then rotate
        // and move the result back into positive coordinates. With rotation 0 and a 0,0,612,792
        // crop box, PDF point (72, 720) lands at (72, 72).
        PDRectangle box = p.getCropBox();
        int rotation = p.getRotation();
        AffineTransform at = new AffineTransform();
        if (rotation == 90) {
            at.translate(box.getHeight(), 0);
        } else if (rotation == 180) {
            at.translate(box.getWidth(), box.getHeight());
        } else if (rotation == 270) {
            at.translate(0, box.getWidth());
        }
        // Rotations other than 90, 180 and 270 get no translation above, so only those and 0 place
        // the page correctly.
        at.rotate(Math.toRadians(rotation));
        at.translate(0, box.getHeight());
        at.scale(1, -1);
        at.translate(-box.getLowerLeftX(), -box.getLowerLeftY());
        return at;
    }

    /**
     * A singular transform falls back to identity so callers always get a usable transform.
     */
    private static AffineTransform inverse(AffineTransform at) {
        try {
            return at.createInverse();
        } catch (NoninvertibleTransformException e) {
            return new AffineTransform();
        }
    }

    // The box holding the two corners after the transform, as left < right and top < bottom.
    private static RectF shownBox(AffineTransform at, float x0, float y0, float x1, float y1) {
        // Only two opposite corners are mapped, which holds for the quarter-turn rotations and
        // flips that shown produces.
        Point2D a = at.transform(new Point2D.Float(x0, y0), null);
        Point2D b = at.transform(new Point2D.Float(x1, y1), null);
        return new RectF((float) Math.min(a.getX(), b.getX()), (float) Math.min(a.getY(), b.getY()),
                (float) Math.max(a.getX(), b.getX()), (float) Math.max(a.getY(), b.getY()));
    }

    // Null when the page's text can't be read.
    private PageText readText(int page) {
        try {
            // A new stripper per call, so lines and chars never carry over from another page.
            PageText text = new PageText();
            // PDFTextStripper counts pages from 1, while callers pass zero-based pages.
            text.setStartPage(page + 1);
            text.setEndPage(page + 1);
            // The returned string is not used; the writeString callbacks fill the stripper's own
            // fields.
            text.getText(document);
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects a page's words into lines, top to bottom, and its characters into one string
     * (a space between words and lines, with no box) for search.
     */
    private static class PageText extends PDFTextStripper {
        /**
         * Each inner list is one line of words, in the order the stripper emits them.
         */
        final ArrayList<ArrayList<TextWord>> lines = new ArrayList<>();
        /**
         * Has exactly as many chars as the chars list has entries, so a string index is also a
         * list index.
         */
        final StringBuilder text = new StringBuilder();
        /**
         * Null entries match the inserted spaces.
         */
        final ArrayList<TextChar> chars = new ArrayList<>();
        /**
         * The word being built; null between words.
         */
        private TextWord word;

        PageText() throws IOException {
            // Sorting by position makes the stripper emit text in reading order of the page rather
            // than content-stream order.
            setSortByPosition(true);
        }

        @Override
        protected void writeString(String string, List<TextPosition> positions) {
            for (TextPosition tp : positions) {
                String unicode = tp.getUnicode();
                // Whitespace or an unmapped glyph ends the current word rather than joining it.
                if (unicode == null || unicode.trim().isEmpty()) {
                    endWord();
                    continue;
                }
                // The separating space is added only when a word starts after earlier text, so the
                // string never begins with one.
                if (word == null) {
                    word = new TextWord();
                    if (text.length() > 0) {
                        text.append(' ');
                        chars.add(null);
                    }
                }
                // The direction-adjusted values are in y-down page points, with y at the baseline.
                float left = tp.getXDirAdj();
                float bottom = tp.getYDirAdj();
                float top = bottom - tp.getHeightDir();
                // The box spans the font's ascent to its descent where the font gives them, so
                // a highlight covers the tall letters and the tails.
                PDFontDescriptor font = tp.getFont().getFontDescriptor();
                if (font != null && font.getAscent() > 0) {
                    // Ascent and descent are in thousandths of the font size, e.g. ascent 718 at
                    // 12 pt puts the top 8.6 points above the baseline, and descent -207 puts the
                    // bottom 2.5 points below.
                    top = bottom - font.getAscent() / 1000 * tp.getFontSizeInPt();
                    bottom = bottom - font.getDescent() / 1000 * tp.getFontSizeInPt();
                }
                // E.g. a two-letter ligature 10 points wide gives each letter a 5-point box.
                float width = tp.getWidthDirAdj() / unicode.length();
                // A ligature's box is shared out among its letters.
                for (int i = 0; i < unicode.length(); i++) {
                    TextChar c = new TextChar(left + i * width, top, left + (i + 1) * width, bottom, unicode.charAt(i));
                    word.Add(c);
                    text.append(c.c);
                    chars.add(c);
                }
            }
            endWord();
        }

        private void endWord() {
            if (word == null) {
                return;
            }
            // Only the last line is compared, so a word is never placed back into an earlier line.
            ArrayList<TextWord> line = lines.isEmpty() ? null : lines.get(lines.size() - 1);
            // A word whose baseline is off the line's by more than half its height starts a line.
            if (line == null || Math.abs(line.get(line.size() - 1).bottom - word.bottom) > word.height() / 2) {
                // E.g. with a 12-point-tall word, a baseline 5 points off stays on the line and
                // one 8 points off starts a new one.
                line = new ArrayList<>();
                lines.add(line);
            }
            line.add(word);
            word = null;
        }
    }
}

package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.graphics.RectF;

/**
 * An annotation's rectangle on its page (points, origin top-left) and its kind.
 */
public class Annotation extends RectF {
    public enum Type {
        TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT,
        UNDERLINE, SQUIGGLY, STRIKEOUT, STAMP, CARET, INK, POPUP, FILEATTACHMENT, SOUND, MOVIE,
        WIDGET, SCREEN, PRINTERMARK, TRAPNET, WATERMARK, A3D, UNKNOWN
    }

    public final Type type;

    public Annotation(float x0, float y0, float x1, float y1, Type _type) {
        super(x0, y0, x1, y1);
        type = _type;
    }
}

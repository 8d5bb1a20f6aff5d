package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.graphics.RectF;

/**
 * A word and the rectangle that holds all its characters.
 */
public class TextWord extends RectF {
    public String w;

    public TextWord() {
        super();
        w = new String();
    }

    public void Add(TextChar tc) {
        super.union(tc);
        w = w.concat(new String(new char[]{tc.c}));
    }
}

/*
 * Holds one search hit: the searched text, its page number and the rectangles of its matches. It
 * also has a static slot shared by all callers, where set stores one current result and get reads
 * it back; the slot is null until set is first called.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.graphics.RectF;

public class SearchTaskResult {
    public final String txt;
    public final int pageNumber;
    public final RectF[] searchBoxes;

    private static SearchTaskResult singleton;

    public SearchTaskResult(String _txt, int _pageNumber, RectF[] _searchBoxes) {
        txt=_txt;
        pageNumber=_pageNumber;
        searchBoxes=_searchBoxes;
    }

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult r) {
        singleton=r;
    }
}

/*
 * Picks the words of a page that fall inside a drag-selection box and passes them to a
 * TextProcessor. The text comes as lines of words. A line counts as hit when its first word
 * overlaps the box vertically. The box's left and right edges only clip lines that cross its top
 * or bottom edge, so lines lying wholly between them are taken whole, as in reading-order
 * selection.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import android.graphics.RectF;

import java.util.ArrayList;

class TextSelector {
    private final TextWord mText[][];
    private final RectF mSelectBox;

    public TextSelector(TextWord[][] text, RectF selectBox)	{
		mText = text;
		mSelectBox = selectBox;
	}

    public void select(TextProcessor tp) {
        // With either input null, no callback is made at all.
        if (mText == null || mSelectBox == null)
			return;

        ArrayList<TextWord[]> hitLines = new ArrayList<TextWord[]>();

        // Collect the lines that overlap the selection box vertically
        for (TextWord[] line : mText) {
            // Only the first word's top and bottom are tested, so each line must hold at least one
            // word, and its words are taken to share that word's height.
            if (line[0].bottom > mSelectBox.top && line[0].top < mSelectBox.bottom)
                hitLines.add(line);
        }

        for (TextWord[] line : hitLines) {
            // A line crossing the box's top edge is clipped at its start, and one crossing the
            // bottom edge is clipped at its end; a single line can cross both.
            boolean hitAtStart = line[0].top < mSelectBox.top;
            boolean hitAtEnd   = line[0].bottom > mSelectBox.bottom;
            float start = Float.NEGATIVE_INFINITY;
            float end = Float.POSITIVE_INFINITY;
            if (hitAtStart) {
                if (hitAtEnd) {
                    // When one line crosses both edges, the span runs between the box's two x
                    // edges whichever way the drag went; e.g. left 80 and right 20 give start 20
                    // and end 80.
                    start = Math.min(mSelectBox.left,mSelectBox.right);
                    end = Math.max(mSelectBox.left,mSelectBox.right);
                } else {
                    // A line crossing only the top edge is taken from the drag's left x to the
                    // line's end.
                    start = mSelectBox.left;
                }
            } else if (hitAtEnd) {
                // A line crossing only the bottom edge is taken from its start up to the drag's
                // right x.
                end = mSelectBox.right;
            }

            // The start and end callbacks come for every hit line, even when none of its words
            // passes the test below.
            tp.onStartLine();
            for (TextWord w : line) {
                // A word is kept if any part of it lies strictly between start and end; e.g. a
                // word spanning 10 to 30 with start 25 is kept because 30 > 25, and infinite
                // bounds keep every word.
                if (w.right > start && w.left < end) {
                    tp.onWord(w);
                }
            }
            tp.onEndLine();
        }
    }
}

/*
 * Receives selected text line by line: TextSelector calls onStartLine, then onWord for each chosen
 * word, then onEndLine.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

interface TextProcessor {
	void onStartLine();
	void onWord(TextWord word);
	void onEndLine();
}

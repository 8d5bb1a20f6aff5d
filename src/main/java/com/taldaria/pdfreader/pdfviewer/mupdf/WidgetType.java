/*
 * Lists the widget kinds NONE, TEXT, LISTBOX, COMBOBOX and SIGNATURE.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

public enum WidgetType {
    NONE,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}

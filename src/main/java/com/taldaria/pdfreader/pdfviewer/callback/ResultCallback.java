/*
 * Callback reporting whether an operation succeeded and the output path it produced.
 */
package com.taldaria.pdfreader.pdfviewer.callback;

public interface ResultCallback {
    void onResult(boolean success, String path);
}

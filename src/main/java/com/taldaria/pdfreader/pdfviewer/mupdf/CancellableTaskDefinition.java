/*
 * Contract for a cancellable background job that takes Params and produces a Result.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

public interface CancellableTaskDefinition<Params, Result> {
    void doCancel();

    void doCleanup();

    Result doInBackground(Params... paramsArr);
}

/*
 * Links the name dialog to the merge: it holds the view, result callback and both dialogs for
 * MergeTask, which reads them through its parent field, and each confirmed name starts a new
 * MergeTask.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.app.ProgressDialog;

import com.taldaria.pdfreader.pdfviewer.callback.ResultCallback;
import com.taldaria.pdfreader.pdfviewer.view.dialog.AddNameFileEditDialog;
import com.taldaria.pdfreader.pdfviewer.view.dialog.ToolCompleteDialog;

class MergeNameCallback implements AddNameFileEditDialog.OnNameConfirmListener {
    /**
     * Package-private finals so MergeTask and ShowDialogRunnable can read them.
     */
    final MergePDFView view;
    final ResultCallback resultCallback;
    final ProgressDialog progressDialog;
    final ToolCompleteDialog completeDialog;

    MergeNameCallback(MergePDFView mergePDFView, ResultCallback resultCallback, ProgressDialog progressDialog, ToolCompleteDialog completeDialog) {
        this.view = mergePDFView;
        this.resultCallback = resultCallback;
        this.progressDialog = progressDialog;
        this.completeDialog = completeDialog;
    }

    @Override
    public void onNameConfirmed(String newName) {
        new MergeTask(this,newName).execute();
    }
}

/*
 * Runs the merge off the main thread. onPreExecute() shows the progress dialog, doInBackground()
 * merges the view's selected files under the confirmed name, and onPostExecute() closes the
 * progress dialog and shows the completion dialog 500 ms later through ShowDialogRunnable.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.os.AsyncTask;
import android.os.Handler;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.util.PdfOperations;

class MergeTask extends AsyncTask<Void, Void, Void> {

    final MergeNameCallback parent;
    final String name;
    MergeTask(MergeNameCallback mergeNameCallback, String newName) {
        this.parent = mergeNameCallback;
        this.name = newName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        parent.progressDialog.setMessage(parent.view.getResources().getString(R.string.merge_message));
        parent.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... objects) {
        // The selection is read when the background work starts, so the merge uses whatever list
        // the view holds at that moment.
        PdfOperations.mergePdfs(parent.view.context, parent.resultCallback, parent.view.selectedFiles, name);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onMergeFinished(aVoid);
    }

    protected void onMergeFinished(Void aVoid) {
        super.onPostExecute(aVoid);
        if (parent.progressDialog.isShowing()) {
            parent.progressDialog.dismiss();
        }
        Handler handler = new Handler();
        handler.postDelayed(new ShowDialogRunnable(this), 500);

    }
}

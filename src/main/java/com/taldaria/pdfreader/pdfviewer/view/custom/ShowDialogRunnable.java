package com.taldaria.pdfreader.pdfviewer.view.custom;

class ShowDialogRunnable implements Runnable {
    final MergeTask task;
    ShowDialogRunnable(MergeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // This runs 500 ms after the progress dialog closes. updateViews() always comes before show().
        task.parent.completeDialog.updateViews();
        task.parent.completeDialog.show();
    }
}

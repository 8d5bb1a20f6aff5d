/*
 * Runs each submitted task on a new thread of its own, with no pooling or queue.
 */
package com.taldaria.pdfreader.pdfviewer.mupdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}

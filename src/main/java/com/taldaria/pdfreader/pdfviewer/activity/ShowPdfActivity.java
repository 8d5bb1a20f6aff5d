/*
 * Runs MuPDFActivity unchanged; OpenFromDeviceActivity starts it with an explicit intent carrying
 * the document.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import android.os.Bundle;

import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFActivity;

public class ShowPdfActivity extends MuPDFActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}

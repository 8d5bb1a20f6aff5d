package com.taldaria.pdfreader.pdfviewer.mupdf;

/**
 * Signature status of a document: unsupported, unsigned or signed.
 */
enum SignatureState {
    /** Signatures are not supported. */
    NoSupport,
    /** The document is not signed. */
    Unsigned,
    /** The document is signed. */
    Signed
}

// Stand-in for iText's PdfWriter under its obfuscated name (iText may not be used here);
// hands the work to OpenPDF's PdfWriter.
package b.b.b.b1;

import b.b.b.k;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

public class c4 {
    private c4() {
    }

    /** Writes the document to the stream. */
    public static PdfWriter a(k document, OutputStream out) throws DocumentException {
        return PdfWriter.getInstance(document.document, out);
    }
}

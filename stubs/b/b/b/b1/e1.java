// Stand-in for iText's PdfCopy under its obfuscated name (iText may not be used here);
// hands the work to OpenPDF's PdfCopy.
package b.b.b.b1;

import b.b.b.k;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BadPdfFormatException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;

import java.io.IOException;
import java.io.OutputStream;

public class e1 {
    private final PdfCopy copy;

    public e1(k document, OutputStream out) throws DocumentException {
        copy = new PdfCopy(document.document, out);
    }

    /** Imports a page (1-based) of the reader. */
    public PdfImportedPage a(l3 reader, int page) {
        return copy.getImportedPage(reader.reader, page);
    }

    /** Appends an imported page. */
    public void a(PdfImportedPage page) throws IOException, BadPdfFormatException {
        copy.addPage(page);
    }
}

// Stand-in for iText's PdfReader under its obfuscated name (iText may not be used here);
// hands the work to OpenPDF's PdfReader.
package b.b.b.b1;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class l3 {
    final PdfReader reader;

    public l3(String path) throws IOException {
        reader = new PdfReader(path);
    }

    /** Number of pages. */
    public int e() {
        return reader.getNumberOfPages();
    }
}

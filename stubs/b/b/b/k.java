// Stand-in for iText's Document under its obfuscated name (iText may not be used here);
// hands the work to OpenPDF's Document.
package b.b.b;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;

public class k {
    public final Document document = new Document();

    public void open() {
        document.open();
    }

    public void close() {
        document.close();
    }

    /** Adds an element. */
    public boolean a(m element) throws DocumentException {
        return document.add(element.element);
    }

    /** Starts a new page. */
    public boolean a() {
        return document.newPage();
    }
}

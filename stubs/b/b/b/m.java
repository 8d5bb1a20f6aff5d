// Stand-in for iText's Element under its obfuscated name (iText may not be used here);
// carries the OpenPDF element that a document adds.
package b.b.b;

import com.lowagie.text.Element;

public abstract class m {
    final Element element;

    m(Element element) {
        this.element = element;
    }
}

// Stand-in for iText's PageSize under its obfuscated name (iText may not be used here):
// b is A4, the size a new document gets, as OpenPDF gives it.
package b.b.b;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

public class i0 {
    public static final i0 b = new i0(PageSize.A4);

    private final Rectangle rectangle;

    private i0(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    /** Width. */
    public float C() {
        return rectangle.getWidth();
    }

    /** Height. */
    public float x() {
        return rectangle.getHeight();
    }
}

// Stand-in for iText's Image under its obfuscated name (iText may not be used here);
// hands the work to OpenPDF's Image.
package b.b.b;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.IOException;

public class t extends m {
    private final Image image;

    private t(Image image) {
        super(image);
        this.image = image;
    }

    /** Reads an image file (JPEG, PNG, GIF, BMP, TIFF). */
    public static t a(String path) throws BadElementException, IOException {
        return new t(Image.getInstance(path));
    }

    /** Scales to fit the box, keeping the aspect ratio. */
    public void c(float width, float height) {
        image.scaleToFit(width, height);
    }

    /** Scaled width. */
    public float a0() {
        return image.getScaledWidth();
    }

    /** Scaled height. */
    public float Z() {
        return image.getScaledHeight();
    }

    /** Absolute position of the lower-left corner. */
    public void d(float x, float y) {
        image.setAbsolutePosition(x, y);
    }

    /** Alignment. */
    public void d(int alignment) {
        image.setAlignment(alignment);
    }
}

/*
 * Creates a picture node from a text run, a string and a placement type, either inline or
 * anchored.
 */
package app.drawing.shape;

import app.node.BaseNode;
import app.text.style.TextRun;

public interface PictureFactory {

    enum PicType {
        PIC_TYPE_INLINE,
        PIC_TYPE_ANCHOR
    }

    BaseNode createPicture(TextRun textRun, String imgProclg, PicType type);
}

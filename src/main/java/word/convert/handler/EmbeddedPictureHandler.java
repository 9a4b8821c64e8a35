package word.convert.handler;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Picture;

/** Adds the picture that an EMBED or INCLUDEPICTURE field shows to the block. */
public class EmbeddedPictureHandler {
    public void handle(HWPFDocument document, CharacterRun cr, Picture picture, BlockSpec spec) {
        // A field without a picture adds nothing, so the block never gets a null element.
        if (picture != null) {
            spec.addElement(picture);
        }
    }
}

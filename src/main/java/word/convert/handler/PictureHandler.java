package word.convert.handler;

import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Picture;

/** Adds a picture stored in the data stream to the block, where the run shows it. */
public class PictureHandler {
    public void handle(CharacterRun cr, boolean isLayout, Picture picture, BlockSpec spec) {
        // A run without a picture adds nothing, so no null goes into the block.
        if (picture != null) {
            spec.addElement(picture);
        }
    }
}

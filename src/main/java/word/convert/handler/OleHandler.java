package word.convert.handler;

import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.OleObject;
import org.apache.poi.hwpf.usermodel.Picture;

/** Adds an embedded OLE object, with the picture that shows it, to the block. */
public class OleHandler {
    public void handle(CharacterRun cr, Picture picture, BlockSpec spec, OleObject ole) {
        // Only the OleObject goes into the block, in its run's order.
        spec.addElement(ole);
    }
}

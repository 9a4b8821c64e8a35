package word.convert.handler;

import org.apache.poi.hwpf.usermodel.CharacterRun;

/**
 * Marks where a field starts: its begin run goes into the block, its result follows as plain text
 * runs. A field that shows a picture adds nothing, since the picture comes with its own run.
 */
public class FieldHandler {
    public void handle(CharacterRun cr, BlockSpec spec, boolean isImage) {
        // Skipped for picture fields, since their picture enters the block through its own run.
        if (!isImage) {
            spec.addElement(cr);
        }
    }
}

package org.apache.poi.hwpf.model.shape;

import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;

/** The drawing anchored at a run, handed to the converter to ask whether it holds text. */
public class ShapeTextParam {
    /**
     * Both fields are public and final; the converter reads them directly.
     */
    public final CharacterRun run;
    public final OfficeDrawing drawing;

    public ShapeTextParam(CharacterRun run, OfficeDrawing drawing) {
        this.run = run;
        this.drawing = drawing;
    }
}

package word.convert.handler;

import java.io.InputStream;

import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.hwpf.usermodel.PictureType;

/** Adds a floating picture (a drawing shape with picture data) to the block where it is anchored. */
public class DrawingImageHandler {
    /**
     * The shape is added after the elements already in the block, at its anchoring run's place.
     */
    public void handle(CharacterRun cr, OfficeDrawing shape, byte[] data, PictureType type, BlockSpec spec, InputStream pictureData) {
        spec.addElement(shape);
    }
}

package word.convert;

import java.util.ArrayList;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.usermodel.Section;

import word.convert.handler.BlockSpec;

/**
 * Receives what PageProcessor reads from a .doc: the document, its sections with the document
 * properties and page colour, the paragraph strings, each section start, the blocks in order, and
 * the end of the stories.
 */
public interface ConvertListener {
    /**
     * color is boxed so that it can be null when no page colour is given.
     */
    void onSections(ArrayList<Section> sections, DocumentProperties dop, Integer color);

    void onDocumentLoaded(HWPFDocumentCore document);

    void onSection(Section section);

    void onBlock(BlockSpec block);

    /** Blocks received so far. */
    int getBlockCount();

    void onStrings(boolean isHeader, ArrayList<String> value);

    /**
     * Called last, after the stories.
     */
    void onFinish();
}

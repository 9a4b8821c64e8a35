package org.apache.poi.hwpf.model.shape;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ddf.DefaultEscherRecordFactory;
import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.EscherRecordHolder;
import org.apache.poi.hwpf.model.FSPADocumentPart;
import org.apache.poi.hwpf.model.FSPATable;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.NDocumentInputStream;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;

/**
 * Builds the Shapes of a .doc's drawings from its escher records (POI's EscherRecordHolder) and
 * its anchors (FSPA): a group for a group container, WordArt where the geometry says so, else a
 * plain shape. Also reads, from POI's public API, the pictures and order that the shapes ask for.
 */
public final class ShapeFactory {
    /**
     * Static methods only; no instances.
     */
    private ShapeFactory() {
    }

    /** The shapes anchored in the main text, in the order of their anchors. */
    public static List<Shape> getShapes(HWPFDocument doc) {
        List<Shape> shapes = new ArrayList<Shape>();
        // Anchors whose shape records are not found are skipped, so the list can be shorter than
        // the table.
        for (org.apache.poi.hwpf.model.FSPA fspa : new FSPATable(doc.getTableStream(), doc.getFileInformationBlock(),
                FSPADocumentPart.MAIN).getShapes()) {
            Shape shape = create(doc, fspa);
            if (shape != null) {
                shapes.add(shape);
            }
        }
        return shapes;
    }

    /** The shape of a drawing anchored in the main text or the headers, or null when its records are missing. */
    public static Shape create(HWPFDocument doc, OfficeDrawing drawing) {
        // Main-text anchors are searched before header ones; the first anchor with the id wins.
        for (FSPADocumentPart part : new FSPADocumentPart[] {FSPADocumentPart.MAIN, FSPADocumentPart.HEADER}) {
            for (org.apache.poi.hwpf.model.FSPA fspa : new FSPATable(doc.getTableStream(), doc.getFileInformationBlock(),
                    part).getShapes()) {
                if (fspa.getSpid() == drawing.getShapeId()) {
                    return create(doc, fspa);
                }
            }
        }
        return null;
    }

    private static Shape create(HWPFDocument doc, org.apache.poi.hwpf.model.FSPA fspa) {
        EscherRecordHolder holder = doc.getEscherRecordHolder();
        for (EscherContainerRecord dg : holder.getDgContainers()) {
            for (EscherContainerRecord patriarch : dg.getChildContainers()) {
                // Only group containers directly under a drawing are searched, and only their
                // direct members are matched.
                if (patriarch.getRecordId() != EscherContainerRecord.SPGR_CONTAINER) {
                    continue;
                }
                for (EscherContainerRecord child : patriarch.getChildContainers()) {
                    // A member group is matched by its first child, its own shape record. The
                    // group container itself is passed on so that it becomes a ShapeGroup.
                    EscherContainerRecord sp = child.getRecordId() == EscherContainerRecord.SPGR_CONTAINER
                            ? (EscherContainerRecord) child.getChild(0) : child;
                    EscherSpRecord spRecord = sp.getChildById(EscherSpRecord.RECORD_ID);
                    if (spRecord != null && spRecord.getShapeId() == fspa.getSpid()) {
                        // Shapes get the first dgg container, or null when there is none.
                        return create(doc, getDggContainer(holder), child, new FSPA(fspa));
                    }
                }
            }
        }
        return null;
    }

    /** A group for a group container (spgrContainer), else WordArt or a plain shape. */
    static Shape create(HWPFDocument doc, EscherContainerRecord dgg, EscherContainerRecord container, FSPA fspa) {
        if (container.getRecordId() == EscherContainerRecord.SPGR_CONTAINER) {
            return new ShapeGroup(dgg, container, fspa, doc);
        }
        EscherOptRecord opt = container.getChildById(EscherOptRecord.RECORD_ID);
        // The WordArt flags are in boolean property 0x00FF; a shape without it is plain.
        EscherSimpleProperty gtext = (EscherSimpleProperty) Shape.getEscherProperty(opt, 0x00FF);
        if (gtext != null && Shape.hasGtext(gtext.getPropertyValue())) {
            return new GTextShape(dgg, container, fspa, doc);
        }
        return new SimpleShape(dgg, container, fspa, doc);
    }

    private static EscherContainerRecord getDggContainer(EscherRecordHolder holder) {
        List<? extends EscherContainerRecord> dggs = holder.getDggContainers();
        return dggs.isEmpty() ? null : dggs.get(0);
    }

    /** The shape's place among the document's shape records, in drawing order (after each drawing's own record), or 0. */
    public static int getZIndex(HWPFDocument doc, EscherContainerRecord spContainer) {
        // The shapes of all drawings are listed one after another, so a later drawing's shapes get
        // higher indices.
        List<EscherContainerRecord> all = new ArrayList<EscherContainerRecord>();
        for (EscherContainerRecord dg : doc.getEscherRecordHolder().getDgContainers()) {
            collectShapes(dg, all);
        }
        for (int i = 0; i < all.size(); i++) {
            // Compared by identity: the record must be the very instance taken from the document's
            // holder.
            if (all.get(i) == spContainer) {
                return i;
            }
        }
        // A record that is not found gets 0, the same index as the first shape.
        return 0;
    }

    /** The shape records under a container, groups' members included, in order. */
    private static void collectShapes(EscherContainerRecord container, List<EscherContainerRecord> out) {
        for (EscherContainerRecord child : container.getChildContainers()) {
            // Any other container, such as a group, is descended. Its own shape record comes
            // first, so a group precedes its members.
            if (child.getRecordId() == EscherContainerRecord.SP_CONTAINER) {
                out.add(child);
            } else {
                collectShapes(child, out);
            }
        }
    }

    /** The picture at 1-based index of the blip store, loaded from the WordDocument stream where the store points there. */
    public static EscherBlipRecord getBitmapRecord(HWPFDocument doc, int index) {
        List<? extends EscherContainerRecord> stores = doc.getEscherRecordHolder().getBStoreContainers();
        // The index is 1-based and must fall within a single blip store; otherwise the result is
        // null.
        if (stores.size() != 1 || index < 1 || index > stores.get(0).getChildRecords().size()) {
            return null;
        }
        EscherRecord record = stores.get(0).getChild(index - 1);
        if (record instanceof EscherBlipRecord) {
            return (EscherBlipRecord) record;
        }
        if (!(record instanceof EscherBSERecord)) {
            return null;
        }
        EscherBSERecord bse = (EscherBSERecord) record;
        // The picture is embedded in the BSE when present; otherwise it lies in the WordDocument
        // stream at the BSE's offset.
        if (bse.getBlipRecord() != null) {
            return bse.getBlipRecord();
        }
        byte[] main = doc.getMainStream();
        int offset = bse.getOffset();
        // An escher record header is 8 bytes, so at least that much must lie inside the stream.
        if (offset < 0 || offset + 8 > main.length) {
            return null;
        }
        DefaultEscherRecordFactory factory = new DefaultEscherRecordFactory();
        // createRecord picks the record type from the header; fillFields then reads the body at
        // the same offset.
        EscherRecord blip = factory.createRecord(main, offset);
        if (!(blip instanceof EscherBlipRecord)) {
            return null;
        }
        blip.fillFields(main, offset, factory);
        return (EscherBlipRecord) blip;
    }

    /** The picture's data as a stream of an in-memory POIFS document, or null without data. */
    public static NDocumentInputStream getPictureStream(EscherBlipRecord blip) {
        byte[] data = blip.getPicturedata();
        if (data == null) {
            return null;
        }
        try {
            // Wrapped in an in-memory POIFS file as an entry named "Picture", so callers get an
            // NDocumentInputStream.
            NPOIFSFileSystem fs = new NPOIFSFileSystem();
            DocumentEntry entry = fs.getRoot().createDocument("Picture", new ByteArrayInputStream(data));
            return new NDocumentInputStream(entry);
        } catch (IOException e) {
            return null;
        }
    }

    /** The first bytes of the stream (enough to tell a picture's type); the stream stays where it was. */
    public static byte[] getHeader(NDocumentInputStream stream) {
        // At most 64 bytes: with only 20 available, the header is those 20 bytes.
        byte[] header = new byte[Math.min(64, stream.available())];
        // mark and reset leave the stream where it was, so the caller can still read the whole
        // picture.
        stream.mark(header.length);
        stream.readFully(header, 0, header.length);
        stream.reset();
        return header;
    }
}

/*
 * An OfficeArt record whose kind is fixed at construction through verInstance and type. read takes
 * the 8-byte header and then hands the stream to readBody. getTypeName turns a type number into
 * its OfficeArt name.
 */
package biff.style;

import app.office.excel.io.RecordInput;

/**
 * An OfficeArt (drawing) record: its 8-byte header, then the body that each kind reads.
 */
public class ArtRecord extends Record {
    /**
     * Null until read has run.
     */
    public ArtRecordHeader header;
    public int recordId;
    public final int verInstance;
    public final int type;

    public ArtRecord(int verInstance, int type) {
        this.verInstance = verInstance;
        this.type = type;
        // Starts equal to type but is public and can be changed on its own.
        this.recordId = type;
    }

    /** Reads the header, then the body. */
    @Override
    public void read(RecordInput in) {
        header = new ArtRecordHeader();
        header.read(in);
        // The body is read only after the header, so it starts at the first body byte.
        readBody(in);
    }

    public static String getTypeName(int type) {
        switch (type) {
            case 0xF000: return "OfficeArtDggContainer";
            case 0xF001: return "OfficeArtBStoreContainer";
            case 0xF002: return "OfficeArtDgContainer";
            case 0xF003: return "OfficeArtSpgrContainer";
            case 0xF004: return "OfficeArtSpContainer";
            case 0xF005: return "OfficeArtSolverContainer";
            case 0xF006: return "OfficeArtFDGGBlock";
            case 0xF007: return "OfficeArtFBSE";
            case 0xF008: return "OfficeArtFDG";
            case 0xF009: return "OfficeArtFSPGR";
            case 0xF00A: return "OfficeArtFSP";
            case 0xF00B: return "OfficeArtFOPT";
            case 0xF00D: return "OfficeArtClientTextbox";
            case 0xF00F: return "OfficeArtChildAnchor";
            case 0xF010: return "OfficeArtClientAnchor";
            case 0xF011: return "OfficeArtClientData";
            case 0xF01A: return "OfficeArtBlipEMF";
            case 0xF01B: return "OfficeArtBlipWMF";
            case 0xF01C: return "OfficeArtBlipPICT";
            case 0xF01D: return "OfficeArtBlipJPEG";
            case 0xF01E: return "OfficeArtBlipPNG";
            case 0xF01F: return "OfficeArtBlipDIB";
            case 0xF11E: return "OfficeArtSplitMenuColorContainer";
            case 0xF122: return "OfficeArtTertiaryFOPT";
            // Other types fall back to lowercase hex without padding, so 0xF00C gives "0xf00c".
            default: return "0x" + Integer.toHexString(type);
        }
    }
}

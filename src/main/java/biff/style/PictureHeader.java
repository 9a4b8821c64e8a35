package biff.style;

import app.office.excel.io.RecordInput;

/**
 * The header of a metafile BLIP (OfficeArtMetafileHeader): sizes, bounds and compression.
 */
public class PictureHeader extends Record {
    public long uncompressedSize;
    public long size;
    public int compression;
    public int filter;

    @Override
    public void read(RecordInput in) {
        uncompressedSize = in.readUInt();
        // The 24 bytes between the two sizes are skipped and not kept.
        in.skip(24);
        size = in.readUInt();
        compression = in.readUByte();
        filter = in.readUByte();
    }
}

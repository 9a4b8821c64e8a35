/*
 * Reads a workbook's globals substream record by record, from the given offset up to its EOF
 * record. It fills the stream's SheetTable (version, code page, sheets, extern sheets and defined
 * names) and this object's fonts, palette, XF styles, shared strings, number formats and OfficeArt
 * pictures. load peeks at each record's type and dispatches on it, and most cases consume one
 * record with bs.next(). An EXTERNSHEET entry takes its name from the BOUNDSHEET records read
 * before it, and the returned offset lets the caller go on past the substream.
 */
package app.excel.sst;

import a.f.sheet.SheetContext;
import app.excel.EditContext.LoadContext;
import app.excel.sst.records.SheetRecord;
import app.office.excel.io.RecordInput;
import app.office.io.RecordReader;
import app.office.xls.model.record.FontRecord;
import app.office.xls.stream.RecordStream;
import app.xls.sheet.StyleSheet2;
import biff.style.ArtRecordHeader;
import biff.style.ImageBlip;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The workbook globals substream: BIFF version, sheets (BOUNDSHEET), external sheets, defined
 * names, the fonts, number formats and XF styles and the shared strings. Everything goes into the
 * stream's SheetTable.
 */
public class WorkbookGlobals {
    /**
     * The record types that load dispatches on; fonts use FontRecord.TYPE instead.
     */
    public static final int BOF = 0x809;
    public static final int EOF = 0x0A;
    public static final int CODEPAGE = 0x42;
    public static final int BOUNDSHEET = 0x85;
    public static final int EXTERNSHEET = 0x17;
    public static final int NAME = 0x18;
    public static final int XF = 0xE0;
    public static final int SST = 0xFC;
    public static final int PALETTE = 0x92;
    public static final int MSODRAWINGGROUP = 0xEB;
    public static final int FORMAT = 0x41E;

    public SharedStringTable sharedStrings = new SharedStringTable();
    public StyleSheet2 styles = new StyleSheet2();
    /** The pictures of the OfficeArt blip store, in order: a shape's blip index (pib) counts from 1. */
    public final Vector<ImageBlip> blips = new Vector<ImageBlip>();
    /** The number format codes of the FORMAT records, by their index. */
    public final Map<Integer, String> formats = new HashMap<Integer, String>();

    /** Reads the globals from the BOF at offset; returns the offset after their EOF record. */
    public int load(SheetContext context, WorkbookStream stream, LoadContext load, int offset) {
        SheetTable table = stream.getBiffContext();
        RecordStream bs = new RecordStream(stream.data, offset, stream.length, table);
        while (!bs.isEof()) {
            // Captured before the record is consumed, because the SST case needs the offset of the
            // record's own header, which bs.next() moves past.
            int at = bs.getOffset();
            switch (bs.peekType()) {
                case BOF: {
                    table.version = bs.next().readUShort();
                    break;
                }
                case CODEPAGE: {
                    table.codePage = bs.next().readUShort();
                    break;
                }
                case BOUNDSHEET: {
                    SheetRecord sheet = new SheetRecord();
                    sheet.read(bs.next());
                    table.sheetRecords.add(sheet);
                    SheetTable.SheetEntry entry = new SheetTable.SheetEntry();
                    // The sheet's BOF position, narrowed from an unsigned 32-bit value to int;
                    // Worksheet finds its SheetRecord by comparing extra with its own bofOffset.
                    entry.offset = (int) sheet.extra;
                    entry.name = sheet.name;
                    table.add(entry);
                    break;
                }
                case EXTERNSHEET: {
                    RecordInput in = bs.next();
                    int count = in.readUShort();
                    for (int i = 0; i < count; i++) {
                        SheetTable.ExternSheet x = new SheetTable.ExternSheet();
                        x.supBook = in.readUShort();
                        // Sheet indices are signed 16-bit, and when getSheet returns null the
                        // entry keeps a null name.
                        x.firstSheet = in.readShort();
                        x.lastSheet = in.readShort();
                        SheetRecord first = table.getSheet(x.firstSheet);
                        x.name = first != null ? first.name : null;
                        table.externSheets.add(x);
                    }
                    break;
                }
                case NAME: {
                    NameRecord name = new NameRecord();
                    name.read(bs.next());
                    stream.names.add(name);
                    table.definedNames.add(name.name);
                    break;
                }
                case FontRecord.TYPE: {
                    FontRecord font = new FontRecord();
                    font.read(bs.next());
                    styles.fonts.add(font);
                    break;
                }
                case PALETTE: {
                    RecordInput in = bs.next();
                    // The entry count comes first, then four bytes per colour: red, green and
                    // blue, with the fourth skipped. For example, bytes 12 34 56 pack to 0x123456.
                    // A later PALETTE replaces the whole array.
                    styles.palette = new int[in.readUShort()];
                    for (int i = 0; i < styles.palette.length; i++) {
                        styles.palette[i] = in.readUByte() << 16 | in.readUByte() << 8 | in.readUByte();
                        in.skip(1);
                    }
                    break;
                }
                case XF: {
                    // The style sheet gets the stream itself rather than one record, so this case
                    // calls no bs.next(); linkRecords runs after every XF parse.
                    styles.parse(bs);
                    styles.linkRecords();
                    break;
                }
                case SST: {
                    // The reader sits at the SST header, and in holds the same record's body with
                    // the stream's flags; both go to sharedStrings.load.
                    RecordReader reader = new RecordReader(stream, at);
                    RecordInput in = bs.next();
                    in.setFlags(stream.flags);
                    sharedStrings.load(reader, stream, in);
                    break;
                }
                case MSODRAWINGGROUP: {
                    // the drawing group goes on in CONTINUE (or further MSODRAWINGGROUP) records
                    ByteArrayOutputStream art = new ByteArrayOutputStream();
                    // The loop stops at the first record of any other type, and a null record adds
                    // no bytes.
                    while (bs.peekType() == MSODRAWINGGROUP || bs.peekType() == RecordReader.CONTINUE) {
                        RecordInput in = bs.next();
                        if (in != null) {
                            art.write(stream.data, in.getStreamOffset(), in.getLength());
                        }
                    }
                    readBlips(art.toByteArray(), table);
                    break;
                }
                case FORMAT: {
                    RecordInput in = bs.next();
                    int index = in.readUShort();
                    int count = in.readUShort();
                    // Bit 0 of the option byte chooses 16-bit characters over 8-bit ones.
                    boolean wide = (in.readUByte() & 1) != 0;
                    StringBuilder code = new StringBuilder();
                    // Reads at most count characters and stops early once in.readInt() is below
                    // one character's width (2 when wide, 1 otherwise).
                    for (int i = 0; i < count && in.readInt() >= (wide ? 2 : 1); i++) {
                        code.append(wide ? (char) in.readUShort() : (char) in.readUByte());
                    }
                    // A later FORMAT with the same index replaces the earlier code.
                    formats.put(index, code.toString());
                    break;
                }
                case EOF: {
                    bs.next();
                    return bs.getOffset();
                }
                default:
                    bs.next();
                    break;
            }
        }
        return bs.getOffset();
    }

    /** Each FBSE record (0xF007) of the blip store (in the DggContainer's BStoreContainer) with its picture. */
    private void readBlips(byte[] art, SheetTable table) {
        RecordInput in = new RecordInput(art, table);
        // An OfficeArt record header takes 8 bytes, so the walk ends when in.readInt() gives fewer
        // than that.
        while (in.readInt() >= 8) {
            int at = in.getPosition();
            ArtRecordHeader header = new ArtRecordHeader();
            header.read(in);
            // The declared length is capped by in.readInt(). For example, a header claiming 500
            // when 120 is given takes 120.
            int length = (int) Math.min(header.length, in.readInt());
            if (header.type == 0xF007) {
                ImageBlip blip = new ImageBlip();
                try {
                    // The blip's own input spans its 8-byte header and body, counted from the
                    // header's start at.
                    blip.read(new RecordInput(art, at, 8 + length, header.type, table));
                } catch (IndexOutOfBoundsException e) {
                    // an entry without its picture keeps its place
                }
                // Added even when reading failed, so list position i still matches blip index i +
                // 1.
                blips.add(blip);
            }
            // the containers (DggContainer 0xF000, BStoreContainer 0xF001) are entered
            if (header.type != 0xF000 && header.type != 0xF001) {
                in.skip(length);
            }
        }
    }
}

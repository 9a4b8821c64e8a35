package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import app.office.xls.xml.XmlAttributes;

import java.util.Map;

import javax.xml.transform.sax.TransformerHandler;

import org.apache.poi.hssf.util.HSSFColor;
import org.xml.sax.SAXException;

/**
 * A FONT record of the workbook globals (the fonts that XF records name by fontId), written as a
 * font element of the styles part: size, boldness, italic, strikeout, underline, colour and name.
 */
public class FontRecord {
    public static final int TYPE = 0x31;

    /** Height in twips (1/20 point). */
    public int height;
    public boolean italic;
    public boolean strike;
    public boolean bold;
    public boolean underline;
    /** The colour's index in the workbook's palette (0x7FFF: automatic). */
    public int colorIndex;
    public String name;

    public void read(RecordInput r) {
        height = r.readUShort();
        int flags = r.readUShort();
        italic = (flags & 0x02) != 0;
        strike = (flags & 0x08) != 0;
        colorIndex = r.readUShort();
        // A weight of 700 or more counts as bold; 400 is normal.
        bold = r.readUShort() >= 700;
        // The escapement word is skipped.
        r.readUShort();
        // Any underline style is written as a plain underline.
        underline = r.readUByte() != 0;
        // Skips family, character set and a reserved byte before the name's count.
        r.skip(3);
        int count = r.readUByte();
        name = FontStyle.readChars(r, count);
    }

    /**
     * The colour of a palette index as rrggbb: the workbook's own PALETTE (colours from index 8 on)
     * where it has one, else the default BIFF8 palette; null for the automatic colour.
     */
    public static String color(int index, int[] palette) {
        // Indexes 0 to 7 take the colours of 8 to 15: index 2 becomes 10.
        index = index < 8 ? index + 8 : index;
        // palette[0] is index 8, so index 10 reads palette[2].
        if (palette != null && index - 8 < palette.length) {
            // The mask keeps only the 24 colour bits.
            return String.format("%06X", palette[index - 8] & 0xFFFFFF);
        }
        Map<Integer, HSSFColor> colors = HSSFColor.getIndexHash();
        // Indexes from 0x40 up, the automatic 0x7FFF among them, give null.
        HSSFColor color = index < 0x40 ? colors.get(index) : null;
        if (color == null) {
            return null;
        }
        short[] rgb = color.getTriplet();
        return String.format("%02X%02X%02X", rgb[0], rgb[1], rgb[2]);
    }

    public void writeSax(TransformerHandler hd, int[] palette) throws SAXException {
        hd.startElement("", "", "font", new XmlAttributes());
        String[] flags = {bold ? "b" : null, italic ? "i" : null, strike ? "strike" : null, underline ? "u" : null};
        for (String flag : flags) {
            if (flag != null) {
                hd.startElement("", "", flag, new XmlAttributes());
                hd.endElement("", "", flag);
            }
        }
        // Twips to points: 220 gives 11.0.
        element(hd, "sz", "val", String.valueOf(height / 20f));
        String rgb = color(colorIndex, palette);
        if (rgb != null) {
            // The FF prefix makes the ARGB colour opaque.
            element(hd, "color", "rgb", "FF" + rgb);
        }
        element(hd, "name", "val", name);
        hd.endElement("", "", "font");
    }

    private static void element(TransformerHandler hd, String name, String attribute, String value) throws SAXException {
        XmlAttributes attr = new XmlAttributes();
        attr.add(attribute, value);
        hd.startElement("", "", name, attr);
        hd.endElement("", "", name);
    }
}

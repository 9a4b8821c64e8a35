/*
 * Holds an Excel workbook's shared string table: the strings, the total count and the unique
 * count. load reads the header and then one UnicodeString per declared unique entry, moving to the
 * next block whenever the current one runs out. Cells look strings up by index through getEntry or
 * getTrimmedString. Cell edits and addString append new entries and raise both counters. Three
 * writers emit the same sst/si/t structure: a DOM tree, SAX events, or an XmlWriter stream. Each
 * writer trims every string first.
 */
package app.excel.sst;

import app.document.log.Log2;
import app.office.excel.io.RecordInput;
import app.excel.sst.util.BitOps;
import app.sheet.cell.RowQuery;
import app.office.io.RecordReader;
import app.office.model.Record;
import biff.style.UnicodeString;
import app.document.util.DocException;
import app.sheet.cell.RecordCellSink;
import app.xml.writer.XmlWriter;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * 共享字符串表
 */
public class SharedStringTable implements RecordCellSink {
    /**
     * Indexes in this list are the string indexes that cells refer to, so entries must only ever
     * be appended, never removed or reordered.
     */
    public List<UnicodeString> strings;
    public long count;
    public long uniqueCount;

    public SharedStringTable() {
        this.strings = new ArrayList<>();
        count = 0;
        uniqueCount = 0;
    }

    public void load(RecordReader reader, Record rec, RecordInput input) {

        reader.setFlags(input.readFlags());

        // The header's order is fixed: flags, total count, unique count, then a length that is
        // handed to the reader.
        count = input.readLong();
        uniqueCount = input.readLong();
        reader.setLength(input.readInt());

        // uniqueCount is cast to int, and its value decides how many strings readStrings tries to
        // build.
        readStrings(reader, strings, (int) uniqueCount, rec);
    }

    public String getTrimmedString(int idx) {

        // Returns null for any index outside the loaded list. This includes indexes that were
        // declared in the header but were never read because the data ran out.
        if (idx < 0 || idx >= strings.size())
            return null;
        UnicodeString gs = strings.get(idx);
        String str = gs.getText();

        str = trim(str);
        return str;
    }

    // Strips leading and trailing control characters, spaces and ideographic spaces (U+3000).
    private String trim(String str) {
        int sp = 0;
        int ep = str.length() - 1;
        int i;
        for (i = 0; i <= ep; i++) {
            if (str.charAt(i) != 0x3000 && str.charAt(i) != 0x0020 && str.charAt(i) > 0x0020)
                break;
        }
        // If every character is blank, sp becomes the length, the backward loop never runs, and
        // substring(length, length) returns "". An empty input also returns "" unchanged.
        sp = i;

        for (i = ep; i >= sp; i--) {
            if (str.charAt(i) != 0x3000 && str.charAt(i) != 0x0020 && str.charAt(i) > 0x0020)
                break;
        }
        ep = i;
        // A new substring is made only when something was actually cut off. Otherwise the same
        // String object is returned.
        if (sp != 0 || ep != str.length() - 1) {
            Log2.log("", "length:" + str.length() + " substr " + sp + " " + (ep - sp + 1));
            str = str.substring(sp, ep + 1);
        }
        return str;
    }

    private void readStrings(RecordReader reader, List<UnicodeString> strings, int uniqueCount, Record rec) {
        boolean brk = false;

        // brk stops the loop after the current iteration. When the data ends early, a plain return
        // leaves a short list, so strings.size() can be less than uniqueCount.
        for (int i = 0; i < uniqueCount && !brk; i++) {
            // One string can end exactly at the end of a block. The next one then starts in a
            // following block, so the reader must be moved forward before any more text is read.
            if (reader.remaining() == 0) {
                try {
                    if (!reader.hasMore()) {
                        Log2.log("workbook", "Ran out of data before creating all the strings! String at index " + i);
                        return;
                    }
                    reader.nextBlock();
                } catch (IOException e) {
                    e.printStackTrace();

                    Log2.log("SSTInfo manufactureStrings", e.toString() + " String at index " + i);
                    brk = true;
                }
            }
            try {
                // The UnicodeString constructor reads its own length and flags from the reader,
                // which leaves the reader positioned at the next string.
                UnicodeString s = new UnicodeString(reader);
                strings.add(s);
            } catch (IOException e) {
                e.printStackTrace();
                brk = true;
            }

        }
    }

    /**
     * Returns the counter as loaded and incremented, not strings.size(). The two values can differ
     * when loading stopped early.
     */
    public long getUniqueCount() {
        return (uniqueCount);
    }

    public UnicodeString getEntry(int offset) {
        if (offset < 0 || offset >= strings.size())
            return null;
        return strings.get(offset);
    }

    public void writeDocument(Document doc) {
        // Only the root element carries the namespace. The si and t children are created with
        // createElement and no namespace.
        Element sstElement = doc.createElementNS("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "sst");
        doc.appendChild(sstElement);
        sstElement.setAttribute("count", String.valueOf(count));
        sstElement.setAttribute("uniqueCount", String.valueOf(uniqueCount));

        for (UnicodeString st : strings) {
            Element si = doc.createElement("si");
            sstElement.appendChild(si);
            Element t = doc.createElement("t");
            si.appendChild(t);
            // The DOM path is the only writer that passes text through BitOps.escape and
            // BitOps.encode after trimming. writeSax and writeXmlStream write the trimmed
            // characters without these steps.
            String str = trim(st.getText());
            str = BitOps.escape(str, false);
            str = BitOps.encode(str);
            t.setTextContent(str);
        }
    }

    public void writeSax(TransformerHandler xmlHandler) {
        try {
            xmlHandler.startDocument();
            AttributesImpl attr = new AttributesImpl();

            String ns = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
            // These two attributes go on the sst element only. The same AttributesImpl is cleared
            // before each string, so si and t get no attributes.
            attr.addAttribute("", "", "count", "", "" + String.valueOf(count));
            attr.addAttribute("", "", "uniqueCount", "", "" + String.valueOf(uniqueCount));
            xmlHandler.startElement(ns, "", "sst", attr);
            for (UnicodeString st : strings) {
                attr.clear();
                String str = st.getText();
                xmlHandler.startElement("", "", "si", attr);
                xmlHandler.startElement("", "", "t", attr);

                {
                    // This block uses the same trimming rule as trim(), written inline.
                    int s = 0;
                    int e = str.length() - 1;
                    int i;
                    for (i = 0; i <= e; i++) {
                        if (str.charAt(i) != 0x3000 && str.charAt(i) != 0x0020 && str.charAt(i) > 0x0020)
                            break;
                    }
                    s = i;

                    for (i = e; i >= s; i--) {
                        if (str.charAt(i) != 0x3000 && str.charAt(i) != 0x0020 && str.charAt(i) > 0x0020)
                            break;
                    }
                    e = i;
                    if (s != 0 || e != str.length() - 1) {
                        Log2.log("", "length:" + str.length() + " substr " + s + " " + (e - s + 1));
                        str = str.substring(s, e + 1);
                    }
                }

                xmlHandler.characters(str.toCharArray(), 0, str.length());
                xmlHandler.endElement("", "", "t");
                xmlHandler.endElement("", "", "si");
            }
            xmlHandler.endElement(ns, "", "sst");

            xmlHandler.endDocument();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public void writeXmlStream(XmlWriter xmlWriter) {
        try {
            // onFinish is called before any element is written, and onOpen after the closing sst.
            // This keeps that pair around the whole table.
            xmlWriter.onFinish();
            AttributesImpl attr = new AttributesImpl();
            String ns = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
            attr.addAttribute("", "", "count", "", "" + String.valueOf(count));
            attr.addAttribute("", "", "uniqueCount", "", "" + String.valueOf(uniqueCount));
            xmlWriter.startElement(ns, "", "sst", attr);
            for (UnicodeString st : strings) {
                attr.clear();
                String str = st.getText();
                xmlWriter.startElement("", "", "si", attr);
                xmlWriter.startElement("", "", "t", attr);

                {
                    int s = 0;
                    int e = str.length() - 1;
                    int i;
                    for (i = 0; i <= e; i++) {
                        if (str.charAt(i) != 0x3000 && str.charAt(i) != 0x0020 && str.charAt(i) > 0x0020)
                            break;
                    }
                    s = i;

                    for (i = e; i >= s; i--) {
                        if (str.charAt(i) != 0x3000 && str.charAt(i) != 0x0020 && str.charAt(i) > 0x0020)
                            break;
                    }
                    e = i;
                    if (s != 0 || e != str.length() - 1) {
                        Log2.log("", "length:" + str.length() + " substr " + s + " " + (e - s + 1));
                        str = str.substring(s, e + 1);
                    }
                }

                xmlWriter.writeChars(str.toCharArray(), 0, str.length());
                xmlWriter.endElement("", "", "t");
                xmlWriter.endElement("", "", "si");
            }
            xmlWriter.endElement(ns, "", "sst");

            xmlWriter.onOpen();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleModification(RowQuery cell) {
        // A cell with a negative row is not on the sheet, so it is skipped.
        if (cell.row < 0)
            return false;
        // TextUtils.isEmpty is true for both null and "", so neither case adds an entry. The cell
        // is marked with index -1 instead.
        if (TextUtils.isEmpty(cell.getText())) {
            cell.stringIndex = -1;
            return false;
        }
        UnicodeString str = new UnicodeString(cell.getText());
        strings.add(str);
        // The query takes the new string's index in the table. Entries are never
        // deduplicated, so both counters always go up together.
        cell.stringIndex = strings.size() - 1;
        uniqueCount++;
        count++;
        return true;
    }

    /**
     * Appends without searching for an existing equal string and returns the new entry's index.
     * For example, on a table of 3 strings it returns 3.
     */
    public int addString(String str) {
        UnicodeString s = new UnicodeString(str);
        strings.add(s);
        uniqueCount++;
        count++;
        return strings.size() - 1;
    }
}

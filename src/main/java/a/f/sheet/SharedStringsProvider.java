/*
 * Serves the shared-string items of a spreadsheet through a lazily navigated XML index. load reads
 * the whole part, parses it and takes the declared counts, then preParse walks every item once. On
 * that walk it counts the items and keeps the first of each 200-item block, together with its
 * cursor position. getSharedString looks first in a small cache, then in the table of strings
 * added by edits, then re-walks from the start of the item's block. handleModification appends new
 * strings after the last index, and flush writes the table through the same cursor. Cursor work is
 * done under a lock on the cursor, shared by the block walks, preParse and flush.
 */
package a.f.sheet;

import android.text.TextUtils;

import app.document.log.Log2;
import app.document.util.DocException;
import app.ooxml.names.TreeNode;
import app.sheet.cell.RecordCellSink;
import app.sheet.cell.RowQuery;
import app.office.sheet.cell.SharedStringTable;
import app.office.sheet.model.strings.RunNode;
import app.office.sheet.model.strings.RunPropertiesNode;
import app.office.sheet.model.strings.StringItemNode;
import app.office.sheet.model.strings.TextNode;
import app.office.sheet.model.style.ColorNode;
import app.office.text.TextNormalizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SharedStringsProvider implements RecordCellSink {
    private static final String TAG = "SharedStringPrvd";
    private final String emptySst = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" count=\"0\" uniqueCount=\"0\"></sst>";
    /**
     * Stays -1 until load; preParse later replaces it with the number of items actually found.
     */
    private int count = -1;

    private com.ximpleware.VTDGen xmlLoader = null;
    private com.ximpleware.VTDNav xmlCursor = null;
    private com.ximpleware.AutoPilot xmlNavigator = null;
    private int uniqueCount = -1;
    private SharedStringTable stringTable = new SharedStringTable();
    /**
     * The number of items per block, and also the capacity of the cache.
     */
    private final int blockSize = 200;
    private int lastIndex = -1;
    /**
     * Keeps entries in insertion order, not access order, and drops the oldest once there are more
     * than 200. It holds both items re-read from blocks and strings added by edits.
     */
    private LinkedHashMap<Integer, StringItemNode> recentNodes = new LinkedHashMap<Integer, StringItemNode>(blockSize+1, .75F, false) {

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return this.size() > blockSize;
        }
    };
    /**
     * Keyed by block number (item index / 200); each block holds the cursor position of its first
     * item.
     */
    private HashMap<Integer, SharedStringBlock> blocks = new HashMap<Integer, SharedStringBlock>();
    SheetContext context;

    public SharedStringsProvider(SheetContext context) {
        this.context = context;
    }

    /**
     * Returns the normalized text at the cursor, or null when the element has no text.
     */
    private String readText() throws com.ximpleware.NavException {
        int ndx = xmlCursor.getText();
        if(ndx != -1){
            return xmlCursor.toNormalizedString(ndx);
        }
        return  null;
    }

    /**
     * Only the first item of each block is parsed here; all others are just counted.
     */
    public boolean preParse(){
        Log2.debug(TAG, "preParse ...");
        if(xmlCursor == null)
            return false;
        try {
            synchronized (xmlCursor) {
                int counter = -1;
                // If the part has no items, counter stays -1, which gives count 0 and lastIndex
                // -1, so the first added string gets index 0.
                if(xmlCursor.toElement(2, "si")) {
                    StringItemNode node = new StringItemNode();
                    readPlainText(node);
                    readRuns(node);
                    SharedStringBlock block = new SharedStringBlock(node, 0, xmlCursor.getCurrentIndex());
                    blocks.put(blockOf(0), block);
                    counter = 0;
                    // remember the stream position of every blockSize-th <si> entry
                    while(xmlCursor.toElement(4, "si")){
                        counter++;
                        // Items 0, 200, 400 and so on start blocks 0, 1, 2 and so on.
                        if(counter%blockSize == 0){
                            node = new StringItemNode();
                            readPlainText(node);
                            readRuns(node);
                            block = new SharedStringBlock(node, counter, xmlCursor.getCurrentIndex());
                            blocks.put(blockOf(counter), block);
                        }
                    }
                }
                // With 450 items, counter ends at 449, giving count 450 and lastIndex 449.
                count = counter+1;
                lastIndex = counter;
            }
        } catch (com.ximpleware.NavException e) {
            e.printStackTrace();
        }
        return true;
    }

    private int blockOf(int idx) {
        return idx/blockSize;
    }

    /**
     * Remembers where one 200-item block starts, so any item in it can be reached by counting
     * forward from there.
     */
    class SharedStringBlock {
        int streamPos = -1;
        int firstIndex = -1;
        StringItemNode node = null;
        public SharedStringBlock(StringItemNode node, int idx, int p) {
            this.node = node;
            firstIndex = idx;
            streamPos = p;
        }

        /**
         * Returns the stored node for the first index. For any later index it restores the cursor
         * to the block start and steps over items one at a time until the count reaches idx. It
         * returns null when the items run out first.
         */
        public StringItemNode getNode(int idx) throws com.ximpleware.NavException {
            if(xmlCursor == null)
                return null;
            synchronized (xmlCursor) {
                if (idx < firstIndex || idx > firstIndex + blockSize)
                    return null;
                if (idx == firstIndex)
                    return node;
                // walk forward from the block's first entry up to the requested one
                int sharedStrRow = firstIndex;
                // The cursor may have been moved by another read, so it is put back at the block's
                // first item before counting.
                xmlCursor.recoverNode(streamPos);
                while(xmlCursor.toElement(4, "si")) {
                    sharedStrRow++;
                    if(sharedStrRow == idx) {
                        StringItemNode innerNode = new StringItemNode();
                        readPlainText(innerNode);
                        readRuns(innerNode);
                        // Caching the item here lets a repeat lookup skip the walk until the entry
                        // is evicted.
                        recentNodes.put(idx, innerNode);
                        return innerNode;
                    }
                }
            }
            return null;
        }
    }
    /**
     * Every parse, I/O or state failure is caught and printed. If it happens before the cursor is
     * set, getSharedString keeps returning null.
     */
    public void load(InputStream is ) {
        if(xmlLoader == null)
            xmlLoader = new com.ximpleware.VTDGen();

        try{
            byte[] xml = null;
            if(is != null){
                // The whole part is read until end of stream. A null stream loads an empty
                // table.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(is.available(), 16*1024));
                byte[] chunk = new byte[16*1024];
                int n;
                while((n = is.read(chunk)) != -1)
                    buffer.write(chunk, 0, n);
                xml = buffer.toByteArray();
            }
            else {
                // A null stream parses an empty table with both counts at 0.
                xml = emptySst.getBytes();
            }
            xmlLoader.setDoc(xml);
            // checkState runs before the parse; a DocException it throws lands in the catch below
            // and skips parsing.
            context.checkState(); xmlLoader.parse(true);
            xmlCursor = xmlLoader.getNav();
            xmlNavigator = new com.ximpleware.AutoPilot(xmlCursor);
            xmlNavigator.selectXPath("/sst");
            if(-1 != xmlNavigator.evalXPath()){
                String value  = readAttribute("count");
                if(value != null)
                    try {
                        count = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                String value2 = readAttribute("uniqueCount");
                if(value2 != null)
                    try {
                        uniqueCount = Integer.valueOf(value2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                // If only one count attribute is present, it fills in for the other; count="5"
                // alone gives both counts 5.
                if(count < 0 && uniqueCount >= 0)
                    count = uniqueCount;
                if(uniqueCount < 0 && count >= 0)
                    uniqueCount = count;
                stringTable.setCounts(count, uniqueCount);
            }
            // preParse runs even if no sst root matched, and it then overwrites count with the
            // real number of items.
            preParse();
        } catch (IOException e ) {
            e.printStackTrace();
        } catch (com.ximpleware.EncodingException e) {
            e.printStackTrace();
        } catch (com.ximpleware.EOFException e) {
            e.printStackTrace();
        } catch (com.ximpleware.EntityException e) {
            e.printStackTrace();
        } catch (com.ximpleware.ParseException e) {
            e.printStackTrace();
        } catch (com.ximpleware.NavException e) {
            e.printStackTrace();
        } catch (com.ximpleware.XPathParseException e) {
            e.printStackTrace();
        } catch (com.ximpleware.XPathEvalException e) {
            e.printStackTrace();
        } catch (DocException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the item's plain text under "t", when the item has one.
     */
    private void readPlainText(StringItemNode node) throws com.ximpleware.NavException {
        if(xmlCursor.toElement(2, "t")){
            TreeNode tNode = new TextNode();
            tNode.content = readText();
            node.putChild("t", tNode);
            xmlCursor.toElement(1);
        }
    }

    public boolean isReady(){
        return stringTable.isLoaded();
    }


    /**
     * Synchronized so that the cache lookup and the block walk are not interleaved between
     * callers. For idx 450, a cache miss with idx below count goes to block 2, which walks 50
     * items forward from item 400.
     */
    public synchronized StringItemNode getSharedString(int idx){
        Log2.debug(TAG, "getSharedStringNode ...idx:" + idx);

        if(xmlCursor == null)
            return null;
        if( idx < 0 )
            return null;
        StringItemNode tNode = recentNodes.get(idx);
        if(tNode != null)
            return tNode;
        // Indices at or above count can only be strings added by edits, so they are looked up in
        // the table once they have dropped out of the cache.
        if(idx >= count && (tNode = stringTable.getString(idx)) != null)
            return tNode;
        try {
            int blockIdx = blockOf(idx);
            SharedStringBlock block = blocks.get(blockIdx);
            if(block != null)
                return block.getNode(idx);
            else
                Log2.error(TAG, "getSharedStringNode failed for idx:"+idx);
        } catch (com.ximpleware.NavException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects every run of the item under a single "r" child, in document order.
     */
    private void readRuns(StringItemNode node) throws com.ximpleware.NavException {

        if(xmlCursor.toElement(2,"r")) {
            RunNode rNode = new RunNode();
            this.appendString(rNode);
            TreeNode rRoot = node.getChild("r");
            if (rRoot == null) {
                rRoot = new TreeNode();
                node.putChild("r", rRoot);
            }
            rRoot.addChild(rNode);
            while(xmlCursor.toElement(4, "r")) {
                rNode = new RunNode();
                this.appendString(rNode);
                rRoot.addChild(rNode);
            }
            xmlCursor.toElement(1);
        }
    }

    /**
     * Reads a run's text and then its properties. Of the colour attributes, only the five named
     * ones are copied, and only those present.
     */
    private void appendString(RunNode runNode) throws com.ximpleware.NavException {
        if(xmlCursor.toElement(2, "t")){
            TreeNode tNode = new TextNode();
            tNode.content = readText();
            runNode.putChild("t", tNode);
            xmlCursor.toElement(1);
        }
        if(xmlCursor.toElement(2,"rPr")) {
            TreeNode rpr = new RunPropertiesNode();
            if(xmlCursor.toElement(2, "color")){
                TreeNode color = new ColorNode();
                String auto = readAttribute("auto");
                if(auto != null)
                    color.putAttribute("auto", auto);
                String indexed = readAttribute("indexed");
                if(indexed != null)
                    color.putAttribute("indexed", indexed);
                String rgb = readAttribute("rgb");
                if(rgb != null)
                    color.putAttribute("rgb", rgb);
                String themeVal = readAttribute("theme");
                if(themeVal != null)
                    color.putAttribute("theme", themeVal);
                String tint = readAttribute("tint");
                if(tint != null)
                    color.putAttribute("tint", tint);
                rpr.putChild("color", color);
                xmlCursor.toElement(1);
            }
            // Each listed property, when present, becomes a child holding its val attribute.
            // Property elements not named here are ignored.
            readValueElement(rpr, "rFont");
            readValueElement(rpr, "charset");
            readValueElement(rpr, "family");
            readValueElement(rpr, "b");
            readValueElement(rpr, "i");
            readValueElement(rpr, "strike");
            readValueElement(rpr, "outline");
            readValueElement(rpr, "shadow");
            readValueElement(rpr, "extend");
            readValueElement(rpr, "sz");
            readValueElement(rpr, "u");
            readValueElement(rpr, "vertAlign");
            readValueElement(rpr, "scheme");
            runNode.putChild("rPr", rpr);
            xmlCursor.toElement(1);
        }
    }

    /**
     * The node's content is null when the element has no val attribute.
     */
    private void readValueElement(TreeNode rpr, String name) throws com.ximpleware.NavException {

        if(xmlCursor.toElement(2, name)){
            String val = readAttribute("val");
            TreeNode valueNode = new TreeNode();
            valueNode.content = val;
            rpr.putChild(name, valueNode);
            xmlCursor.toElement(1);
        }
    }

    private String readAttribute(String name) throws com.ximpleware.NavException {
        String val = null;
        int ndx = xmlCursor.getAttrVal(name);
        if(ndx != -1){
            val = xmlCursor.toNormalizedString(ndx);
        }
        return val;
    }
    @Override
    public boolean handleModification(RowQuery query) {
        Log2.debug(TAG, "handleModification ...");
        if(TextUtils.isEmpty(query.getText())){
            query.stringIndex = -1;
            return false;
        }
        else {
            String ss = TextNormalizer.normalize(query.getText());
            TreeNode root = new StringItemNode();
            TreeNode tNode = new TextNode();
            tNode.content = ss;
            root.putChild("t", tNode);
            query.stringIndex = ++lastIndex;
            ((LinkedHashMap) recentNodes).put(query.stringIndex, root);
            stringTable.add(query.stringIndex, ss);
        }
        return true;
    }

    public boolean flush(OutputStream os) throws com.ximpleware.ModifyException, com.ximpleware.TranscodeException, IOException, com.ximpleware.XPathEvalException, com.ximpleware.XPathParseException, com.ximpleware.NavException {
        Log2.debug(TAG, "flushModification ...");
        // Locks the cursor so that no block walk moves it while the table writes through it.
        synchronized (xmlCursor) {
            return stringTable.write(os, xmlCursor, xmlNavigator);
        }
    }

    /**
     * The path of the part inside the package that this provider reads and writes.
     */
    public String getPartName() {
        return "xl/sharedStrings.xml";
    }
}

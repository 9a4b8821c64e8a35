package app.model;

import app.node.BaseNode;
import com.tencent.mtt.external.reader.utils.FileUtils2;

/**
 * One file of a package store: registered under its node name (its tag in the registry's root
 * node), kept at a path in the store's folder, its data read from url when the store is flushed.
 */
public class PackageEntry extends BaseNode {
    final String fileName;
    String url;
    String path;
    /**
     * Set once the data is in the folder; flush skips such entries.
     */
    boolean written;

    PackageEntry(String fileName, String nodeName) {
        this.fileName = fileName;
        // The registry keys the entry by tag, so findPath finds it by nodeName.
        this.tag = nodeName;
    }

    /** The name an entry for fileName is registered under: the file name without its extension. */
    public static String getNodeName(String fileName) {
        return FileUtils2.getDocName(fileName);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

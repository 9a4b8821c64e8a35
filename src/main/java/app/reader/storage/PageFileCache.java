/*
 * Implements PartStore over a PackageStore that open builds from the layout context and the
 * EditContext passed to the constructor. read, writeFile, save and getCache return early (nothing,
 * false or null) while there is no store, whereas exists and resolve use the store directly, so
 * open must come first. writeFile flushes the store and writes the whole package to a file.
 * resolve maps a URL to a stored path, registering a new entry when the document name isn't found.
 */
package app.reader.storage;

import app.node.BaseNode;
import app.model.PackageEntry;
import app.model.PackageStore;
import app.model.edit.EditContext;
import com.tencent.mtt.external.reader.utils.FileUtils2;
import app.xml.writer.PartStore;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PageFileCache implements PartStore {
    private EditContext editContext;
    private PackageStore store;

    public PageFileCache(EditContext editContext) {
        this.editContext = editContext;
    }

    @Override
    public void open(PartStore.LayoutContext layoutContext) {
        store = PackageStore.create(layoutContext, editContext);
    }

    @Override
    public boolean exists(String path) {
        return store.getRegistry().exists(path);
    }

    /**
     * Reads a package (a zip) into the store: each of its parts is kept in the store's folder
     * under its name, in place of a part of the same name read before. Nothing is read before
     * open.
     */
    public void read(InputStream inputStream) throws IOException {
        if (store == null) {
            return;
        }
        ZipInputStream zip = new ZipInputStream(inputStream);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (!entry.isDirectory()) {
                store.put(entry.getName(), zip);
            }
        }
    }

    /**
     * @param targetDocName
     * @return 未初始化时返回 false
     * @throws IOException
     */
    public boolean writeFile(String targetDocName) throws IOException {
        if (store == null) {
            return false;
        }

        File out = new File(targetDocName);
        File parentDir = out.getParentFile();
        // Missing parent folders are created before the file.
        if (!parentDir.exists()) parentDir.mkdirs();

        out.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(out);
        // The store is flushed, as save does, before its content goes to the file.
        store.flush();
        store.writeTo(fileOutputStream);
        fileOutputStream.close();
        return true;
    }

    @Override
    public void close() {
        if (store != null) {
            store.close();
        }
    }

    @Override
    public boolean save() throws IOException {
        // false only when open hasn't run; otherwise true after the flush.
        boolean result = false;
        if (store == null) {
            return result;
        }
        store.flush();
        return true;
    }

    @Override
    public BaseNode getRootNode() {
        return getCache();
    }

    @Override
    public String resolve(String url) {
        // The lookup uses the document name from the URL, while a new entry is made from the file
        // name and its node name. A path that is found is returned unchanged.
        String fName = FileUtils2.getFileName(url);
        String nodeName = PackageEntry.getNodeName(fName);
        String docName = FileUtils2.getDocName(url);
        String file = store.getRegistry().findPath(docName);
        if (TextUtils.isEmpty(file)) {
            PackageEntry en = store.createEntry(fName, nodeName);
            en.setUrl(url);
            file = store.getRegistry().addEntry(en);
        }
        return file;
    }

    /**
     * The registry root, or null before open; getRootNode returns the same.
     */
    public BaseNode getCache() {
        if (store == null) {
            return null;
        }
        return store.getRegistry().getRoot();
    }
}

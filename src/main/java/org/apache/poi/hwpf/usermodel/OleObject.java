package org.apache.poi.hwpf.usermodel;

import org.apache.poi.poifs.filesystem.Entry;

/** An embedded OLE object of a .doc: its storage in the ObjectPool and the picture that shows it. */
public class OleObject {
    private final Entry entry;
    private final Picture picture;

    /**
     * Both are stored as given; the entry may be null, as getEntry says.
     */
    public OleObject(Entry entry, Picture picture) {
        this.entry = entry;
        this.picture = picture;
    }

    /** The object's storage (ObjectPool/_id), or null where the pool has none. */
    public Entry getEntry() {
        return entry;
    }

    /**
     * The picture that stands for the object in the text.
     */
    public Picture getPicture() {
        return picture;
    }
}

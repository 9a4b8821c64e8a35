package com.tencent.mtt.external.reader;

/**
 * Stand-in for the host browser's hot-note point record (the host is not part of this tree). Its
 * navigation id and offset are the start and end offsets that the plug-in's marks carry.
 */
public interface IReaderHotNotePoint {
    String getId();

    int getStartOffset();

    int getEndOffset();

    int getLength();

    int getCount();

    default int getNavId() {
        return getStartOffset();
    }

    default int getOffset() {
        return getEndOffset();
    }
}

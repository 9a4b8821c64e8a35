package com.tencent.mtt.external.reader;

import android.os.Parcelable;

/**
 * Stand-in for the host browser's note record (the host is not part of this tree): a hot-note
 * point that also has a type, a state and its text.
 */
public interface IReaderNote extends Parcelable, IReaderHotNotePoint {
    int getType();

    int getState();

    String getContent();
}

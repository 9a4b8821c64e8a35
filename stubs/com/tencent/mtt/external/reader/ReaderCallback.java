package com.tencent.mtt.external.reader;

/**
 * Stand-in for a host browser callback that a reader receives through doAction and only keeps
 * (the host is not part of this tree).
 */
public interface ReaderCallback {
}

package com.tencent.mtt.external.reader;

/**
 * Stand-in for the host browser's plug-in callback that a reader receives through doAction and
 * only keeps (the host is not part of this tree).
 */
public interface PluginCallback {
}

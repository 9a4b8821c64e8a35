// Stand-in for the reader SDK's IFileOperator tool interface.
package com.tencent.tbs.reader.tool;

import java.io.File;

public interface IFileOperator {
    void copyFile(String from, String to);

    File createDir(File parent, String name);

    void delete(File file);

    String getFileName(String path);
}

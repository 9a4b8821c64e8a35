/*
 * Builds a two-level folder tree in a temporary directory and copies it with FileUtils2.copy to a
 * path that does not exist yet. It checks that the nested file has the same bytes at the same
 * relative path in the copy, then deletes the copy recursively and checks getDocName on a path.
 */
package com.tencent.mtt.external.reader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void foldersAreCopiedAndDeletedWithAllTheyHold() throws Exception {
        File source = tmp.newFolder("book");
        File nested = new File(source, "xl/worksheets");
        // makeDirs has to create both missing levels, xl and worksheets, or the write below would
        // fail.
        FileUtils2.makeDirs(nested.getPath());
        Files.write(new File(nested, "sheet1.xml").toPath(), "<sheet/>".getBytes(StandardCharsets.UTF_8));

        // The copy target does not exist beforehand, so copy creates it along with its subfolders.
        File target = new File(tmp.getRoot(), "copy");
        FileUtils2.copy(source, target);
        assertArrayEquals("<sheet/>".getBytes(StandardCharsets.UTF_8),
                FileUtils2.readFile(new File(target, "xl/worksheets/sheet1.xml").getPath()));

        FileUtils2.delete(target);
        assertFalse(target.exists());
        assertEquals("report", FileUtils2.getDocName("/a/b/report.docx"));
    }
}

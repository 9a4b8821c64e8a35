/*
 * Tests PageFileCache, which maps outside files to paths inside an edit package and writes their
 * data only on save. The cache must be opened first: until then save and writeFile return false
 * and there is no root node. resolve records a file under the package using its name without the
 * extension. A second file with the same stem gets the first one's path. Resolved entries and
 * file: URIs appear as children of the root node.
 */
package app.reader.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.edit.EditContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageFileCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, String text) throws Exception {
        File f = new File(folder.newFolder(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void resolvesFilesIntoThePackageByNameAndSavesTheirData() throws Exception {
        File dir = folder.newFolder("package");
        PageFileCache cache = new PageFileCache(new EditContext(dir));
        // Opening is required before resolving or saving.
        cache.open(null);
        String path = cache.resolve(file("pic.png", "png").getPath());
        assertEquals(new File(dir, "pic.png").getPath(), path);
        // pic.jpg shares the stem "pic", so it resolves to the existing pic.png path and its own
        // data is never stored.
        assertEquals(path, cache.resolve(file("pic.jpg", "jpg").getPath()));
        // A file: URI is accepted as well as a plain path.
        String linked = cache.resolve(file("photo.bin", "bin").toURI().toString());
        assertTrue(cache.exists(path));
        assertFalse(cache.exists(new File(dir, "pic.jpg").getPath()));
        assertNotNull(cache.getRootNode().findChild("photo"));
        // Resolving only records the file. Nothing is written into the package until save.
        assertFalse(new File(path).exists());

        assertTrue(cache.save());
        // The saved file holds the first resolved file's data ("png"), not the later jpg's.
        assertArrayEquals("png".getBytes("UTF-8"), Files.readAllBytes(new File(path).toPath()));
        assertArrayEquals("bin".getBytes("UTF-8"), Files.readAllBytes(new File(linked).toPath()));
    }

    @Test
    public void savesNothingUntilOpened() throws Exception {
        PageFileCache cache = new PageFileCache(new EditContext(folder.getRoot()));
        // The out directory does not exist yet. Its presence after writeFile shows that the parent
        // was created.
        File target = new File(folder.getRoot(), "out/doc.docx");
        assertFalse(cache.save());
        assertFalse(cache.writeFile(target.getPath()));
        assertNull(cache.getRootNode());
        cache.open(null);
        assertTrue(cache.writeFile(target.getPath()));
        assertTrue(target.exists());
    }
}

package app.docx.layout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hwpf.HWPFDocumentCore;

import app.doc.shape.LayoutNode;
import org.apache.poi.hwpf.usermodel.PictureType;
import com.tencent.mtt.external.reader.utils.FileUtils2;

/**
 * What the conversion of one .doc into layout nodes shares: the store where the pictures that
 * are read as streams are written out.
 */
public class ConvertContext {
    private final PictureStore pictureStore;

    /** The document being converted; DocumentLayoutHelper reads its sections' sprms and stories. */
    public HWPFDocumentCore document;

    /** The layout node made last, whose paragraph props the next one is linked to. */
    public LayoutNode lastElement;

    /** Pictures go into dir, which is made when the first one is saved. */
    public ConvertContext(File dir) {
        pictureStore = new PictureStore(dir);
    }

    public PictureStore getPictureStore() {
        return pictureStore;
    }

    /** Writes picture streams into files of one folder. */
    public static class PictureStore {
        private final File dir;

        PictureStore(File dir) {
            this.dir = dir;
        }

        /**
         * Copies the stream into dir under the suggested name (a name already taken gets a
         * number before its extension) and returns the file's path, or null when it could not
         * be written.
         */
        public String savePicture(InputStream in, PictureType type, String suggestedName) {
            String name = suggestedName != null ? suggestedName : "picture." + type.getExtension();
            dir.mkdirs();
            File file = new File(dir, name);
            int dot = name.lastIndexOf('.');
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, dot < 0 ? name + i : name.substring(0, dot) + i + name.substring(dot));
            }
            try (OutputStream out = new FileOutputStream(file)) {
                FileUtils2.copyStream(in, out);
                return file.getPath();
            } catch (IOException e) {
                file.delete();
                return null;
            }
        }
    }
}

package app.media.metafile;

/**
 * Stand-in for the WMF/EMF metafile renderer's error (see MetafileDecoder).
 */
public class MetafileException extends Exception {
    public MetafileException(String message) {
        super(message);
    }
}

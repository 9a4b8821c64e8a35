package word.convert.error;

/**
 * Thrown by the .doc converter when a stop was requested for the document while it was being read.
 */
public class ConvertStoppedException extends RuntimeException {
    /**
     * Unchecked, so any hook can throw it without declaring it.
     */
    public ConvertStoppedException(String message) {
        super(message);
    }
}

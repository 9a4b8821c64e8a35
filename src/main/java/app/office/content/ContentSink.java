package app.office.content;

/**
 * Receiver that a DocumentHandler can be given for the content it parses (DocumentHandler keeps it
 * for its subclasses).
 */
public interface ContentSink {
}

package app.document.common.io;

/** The bytes of an image part that a drawing shows. */
public class DataSource {
}

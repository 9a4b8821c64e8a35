/*
 * Marks a run as holding no page field, a PAGE field or a NUMPAGES field.
 */
package app.text.style;

public enum PageFieldType {
    NONE,
    PAGE,
    NUMPAGES
}

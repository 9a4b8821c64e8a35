package app.office.pptx.part;

/**
 * The relationships of a part embedded in a slide (a chart), against which the images of that
 * part are resolved while it is parsed.
 */
public class BackgroundPart extends PartRelations {
}

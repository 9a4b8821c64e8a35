package app.office.pptx.part;

/**
 * The relationships of a slide. PptxSlideLoader adds, for each VML shape with a picture, the
 * shape id as an attribute holding the extracted picture.
 */
public class SlideRels extends PartRelations {

	/**
	 * Null when the slide has no slideLayout relationship.
	 */
	public String getLayoutPath() {
		return getTargetOfType("slideLayout");
	}

	/** The slide's notes part, or null. */
	public String getInfoPath() {
		// Only the first notesSlide relationship is used.
		return getTargetOfType("notesSlide");
	}
}

package app.office.pptx.part;

import app.ooxml.names.OoxmlConstants;

/**
 * The package's root relationships (_rels/.rels), which name the presentation part.
 */
public class PresentationInfo extends PartRelations {

	/** The presentation part, e.g. "ppt/presentation.xml". */
	public String getPartName() {
		// Null when there is no officeDocument relationship, and then the root folder and rels
		// part name are null too.
		return getTargetOfType("officeDocument");
	}

	/** The folder of the presentation part, e.g. "ppt". */
	public String getRootPath() {
		String part = getPartName();
		return part == null ? null : OoxmlConstants.getParentPath(part);
	}

	/** The relationships of the presentation part, e.g. "ppt/_rels/presentation.xml.rels". */
	public String getRelsPartName() {
		String part = getPartName();
		return part == null ? null : OoxmlConstants.getRelsPath(part);
	}
}

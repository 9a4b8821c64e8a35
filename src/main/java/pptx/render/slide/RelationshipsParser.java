package pptx.render.slide;

import app.office.pptx.part.PartRelations;
import app.office.pptx.part.PresentationPart;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.Relationship;
import app.ooxml.names.TreeNode;

/**
 * Reads a relationships part (.rels). The result holds each Relationship in order and by Id, with
 * its target resolved against the root path (the folder of the part that owns the relationships).
 * This parser gives a PresentationPart; the others for particular parts give their own type.
 */
public class RelationshipsParser extends GenericPartParser {
	/**
	 * Used only when the root element ends, so it must be set before parsing.
	 */
	private String rootPath = "";

	public RelationshipsParser(ColorConverter context) {
		super(context);
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/** The node that holds the relationships. */
	protected PartRelations createRelations() {
		return new PresentationPart();
	}

	@Override
	protected TreeNode createNode(String name, TreeNode parent) {
		if (parent == null) {
			// createRelations lets each subclass give its own root type.
			return createRelations();
		}
		// Only Relationship elements are typed; anything else is a plain node.
		return name.equals("Relationship") ? new Relationship() : new TreeNode();
	}

	@Override
	public void onEndElement(String uri, String localName, String qName) {
		// The base class sets result first, and the targets are resolved on it afterwards.
		super.onEndElement(uri, localName, qName);
		if (result instanceof PartRelations) {
			((PartRelations) result).resolve(rootPath);
		}
	}
}

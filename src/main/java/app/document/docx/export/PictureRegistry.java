package app.document.docx.export;

import java.util.List;

import app.document.reader.docx.DocumentContext;

/** The pictures written so far and their image relationships (word/media/imageN.ext). */
public class PictureRegistry {
	public List<PictureHolder> pictures;
	private final DocumentContext.Relationships relationships;
	private int count;

	public PictureRegistry(DocumentContext.Relationships relationships) {
		this.relationships = relationships;
	}

	/** Adds the image relationship of the picture last added and returns its id. */
	public int addRelationship(Object owner, String extension, String mime) {
		// Pre-incrementing numbers the parts from 1. The first "png" picture is media/image1.png.
		return relationships.add("image", "media/image" + (++count) + "." + extension);
	}
}

package app.docx.parts;

import java.util.ArrayList;

import app.document.reader.docx.DocumentContext;
import app.document.util.DocException;
import word.convert.handler.BlockSpec;

/** Writes a footer story (w:ftr) into the footer part whose relationship was reserved last. */
public class FooterStoryWriter {
	private final DocumentContext context;

	/** owner, the object the story belongs to, is not needed to write it. */
	public FooterStoryWriter(DocumentContext context, Object owner) {
		this.context = context;
	}

	public void write(ArrayList<BlockSpec> blocks) throws DocException {
		TableContext.writeStory(context, "w:ftr", blocks);
	}
}

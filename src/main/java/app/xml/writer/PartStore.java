package app.xml.writer;

import app.node.BaseNode;

import java.io.IOException;

/**
 * A store of document parts behind a root node (app.reader.storage.PageFileCache implements it):
 * opened with a layout context, it answers whether a part exists, resolves a url to a part path,
 * saves and closes.
 */
public interface PartStore {
	/** What a store is opened with; its implementations carry the settings of the opening. */
	interface LayoutContext {
	}

	void open(LayoutContext layoutContext);

	boolean exists(String path);

	/**
	 * Turns a url into the part path that exists and the store go by.
	 */
	String resolve(String url);

	BaseNode getRootNode();

	boolean save() throws IOException;

	void close();
}

package app.office.pptx.part;

import app.office.pptx.part.master.SlideRelationMap;
import app.office.pptx.part.notes.NotesPartRelations;
import app.ooxml.names.TreeNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pptx.render.slide.PptxSlideLoader;

/**
 * What PptxSlideLoader has read of a package: the root and presentation relationships, the
 * presentation, themes, table styles, masters and layouts by path, and the images already
 * extracted (package path to file).
 */
public class PartManager {
	private final PptxSlideLoader loader;
	private TreeNode rootRelations;
	private TreeNode presentationPart;
	private TreeNode presentation;
	private TreeNode tableStyles;
	private TreeNode defaultTableStyles;
	private TreeNode theme;
	private final Map<String, TreeNode> themes = new HashMap<>();
	/**
	 * Insertion order is kept, so getSlideMaster returns the first master added that has a
	 * matching path.
	 */
	private final Map<String, SlideRelationMap> slideMasters = new LinkedHashMap<>();
	private final Map<String, NotesPartRelations> notesMasters = new LinkedHashMap<>();
	private final Map<String, TreeNode> slideLayouts = new HashMap<>();
	private final Map<String, String> imagePaths = new HashMap<>();

	public PartManager(PptxSlideLoader loader) {
		this.loader = loader;
	}

	public void setRootRelations(TreeNode rootRelations) {
		this.rootRelations = rootRelations;
	}

	/** The root relationships, which name the presentation part (a PresentationInfo). */
	public TreeNode getPresentationInfo() {
		return rootRelations;
	}

	public void setPresentationPart(TreeNode presentationPart) {
		this.presentationPart = presentationPart;
	}

	public TreeNode getPresentationPart() {
		return presentationPart;
	}

	public void setPresentation(TreeNode presentation) {
		this.presentation = presentation;
	}

	public PresentationRelations getPresentationRelations() {
		// Null when no presentation was set or it is a plain TreeNode rather than a
		// PresentationRelations.
		return presentation instanceof PresentationRelations ? (PresentationRelations) presentation : null;
	}

	public void setTableStyles(TreeNode tableStyles) {
		this.tableStyles = tableStyles;
	}

	/**
	 * The deck's table styles, then the plug-in's defaults (for a style that the deck names but does
	 * not define), under the deck's default style id (def), else theirs.
	 */
	public TreeNode getTableStyles() {
		// If only one of the two is set, that node is returned as it is, not merged; null when
		// neither is set.
		if (tableStyles == null || defaultTableStyles == null) {
			return tableStyles != null ? tableStyles : defaultTableStyles;
		}
		// A new node is built on each call, so the merge is redone and neither stored node is used
		// as the result.
		TreeNode all = new TreeNode();
		// The order matters: the deck's attributes are copied after the defaults', so its def is
		// the one kept when both have one.
		all.copyAttributes(defaultTableStyles);
		all.copyAttributes(tableStyles);
		// The deck's styles are added before the defaults, so they come first in the merged list.
		for (TreeNode list : new TreeNode[] {tableStyles, defaultTableStyles}) {
			if (list.children != null) {
				all.addAllChildren(list.children);
			}
		}
		return all;
	}

	public void setDefaultTableStyles(TreeNode defaultTableStyles) {
		this.defaultTableStyles = defaultTableStyles;
	}

	/** The theme loaded last. */
	public void setTheme(TreeNode theme) {
		this.theme = theme;
	}

	public TreeNode getTheme() {
		return theme;
	}

	public void addTheme(String path, TreeNode theme) {
		themes.put(path, theme);
	}

	public TreeNode getTheme(String path) {
		return themes.get(path);
	}

	/**
	 * Stored by relationship id, but getSlideMaster looks masters up by part path, scanning every
	 * entry.
	 */
	public void addSlideMaster(String relId, SlideRelationMap master) {
		slideMasters.put(relId, master);
	}

	/** The slide master whose part is at path, or null. */
	public SlideRelationMap getSlideMaster(String path) {
		for (SlideRelationMap master : slideMasters.values()) {
			// A null path never matches, so getSlideMaster(null) returns null.
			if (path != null && path.equals(master.getAttribute("sldMaster"))) {
				return master;
			}
		}
		return null;
	}

	public void addNotesMaster(String relId, NotesPartRelations master) {
		notesMasters.put(relId, master);
	}

	public TreeNode getSlideLayout(String path) {
		return slideLayouts.get(path);
	}

	public void addSlideLayout(String path, TreeNode layout) {
		slideLayouts.put(path, layout);
	}

	public String getImagePath(String partPath) {
		return imagePaths.get(partPath);
	}

	public void putImagePath(String partPath, String file) {
		imagePaths.put(partPath, file);
	}
}

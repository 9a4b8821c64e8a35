package app.office.pptx.preset;

import app.office.model.geom.DefaultGuide;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import office.core.tree.geometry.BaseGeometry;
import office.core.tree.geometry.GuideList;
import office.core.tree.geometry.ShapePathList;

import pptx.render.slide.GenericPartParser;

/**
 * Reads preset shape definitions (presetShapeDefinitions.xml): each child of the root is a
 * BaseGeometry named by its preset, its avLst and gdLst GuideLists of DefaultGuides, and each path
 * of its pathLst a ShapePathList of drawing commands.
 */
public class PresetShapeParser extends GenericPartParser {

	public PresetShapeParser(ColorConverter context) {
		super(context);
	}

	@Override
	protected TreeNode createNode(String name, TreeNode parent) {
		// Each preset is its own element, named after the preset, so every direct child of the
		// root becomes a BaseGeometry whatever its name.
		if (parent != null && parent.name != null && parent.name.equals("presetShapeDefinitions")) {
			return new BaseGeometry();
		}
		// This check runs after the root-child check, so a direct child named "gd" or "path" still
		// becomes a BaseGeometry.
		switch (name) {
			case "avLst":
			case "gdLst":
				return new GuideList();
			case "gd":
				return new DefaultGuide();
			// Each path inside pathLst gets its own ShapePathList.
			case "path":
				return new ShapePathList();
			default:
				// Every other element, including pathLst, stays a plain TreeNode.
				return new TreeNode();
		}
	}
}

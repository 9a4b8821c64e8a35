package org.apache.poi.hslf.model;

import org.apache.poi.ddf.EscherContainerRecord;

import app.document.util.AndroidHost;

/** A group of shapes; its children are anchored in the group's own coordinate space. */
public class ShapeGroup extends Shape {
	/**
	 * Groups are built like any other shape; nothing group-specific is added here.
	 */
	public ShapeGroup(AndroidHost host, EscherContainerRecord escherRecord, Shape parent) {
		super(host, escherRecord, parent);
	}
}

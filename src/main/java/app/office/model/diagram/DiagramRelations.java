package app.office.model.diagram;

import app.office.pptx.part.PartRelations;

/**
 * The relationships of a SmartArt data or drawing part, against which its images are resolved.
 */
public class DiagramRelations extends PartRelations {
}

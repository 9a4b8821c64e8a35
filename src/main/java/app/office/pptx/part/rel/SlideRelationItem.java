package app.office.pptx.part.rel;

/** An entry of the presentation's slide list (p:sldId). */
public class SlideRelationItem extends SlideRelation {
}

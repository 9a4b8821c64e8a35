package app.office.pptx.part.rel;

/** An entry of the presentation's notes-master list (p:notesMasterId). */
public class NotesRelation extends SlideRelation {
}

package office.core.drawing;

import app.drawing.shape.SolidFill;

/** A one-colour fill as the legacy (binary) drawing shapes build it for their lines. */
public class SolidColor extends SolidFill {
}

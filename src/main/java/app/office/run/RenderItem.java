package app.office.run;

import app.text.style.TextRun;

/**
 * A text run as laid out on a page (the editor's nodes keep the runs they start and end on; the
 * caret and picture code test a TextRun for one).
 */
public class RenderItem extends TextRun {
}

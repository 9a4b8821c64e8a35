package word.convert.handler;

import org.apache.poi.hwpf.usermodel.CharacterRun;

/** A piece of a paragraph's text with the character run that formats it. */
public class TextRun {
    public CharacterRun run;
    public String text;
    /** Set for text added as it stands (addText), clear for runs cut to length (addTextRuns). */
    public boolean plain;

    /**
     * Leaves plain false; the caller sets it for text added as it stands.
     */
    public TextRun(CharacterRun run, String text) {
        this.run = run;
        this.text = text;
    }
}

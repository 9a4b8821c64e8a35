package word.convert.handler;

/** The number or bullet text of a list paragraph and the list format override (ilfo) it uses. */
public class ListLabel {
    /**
     * Both fields stay null until filled; no defaults are set.
     */
    public String ilfo;
    public String text;
}

package app.reader;

/**
 * A place in the laid-out document that the page layout and the editor's page columns are
 * handed (see PageLayout.setOwner).
 */
public class Position {
}

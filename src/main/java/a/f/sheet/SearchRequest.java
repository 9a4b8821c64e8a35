/*
 * Carries one search: the text and a direction that defaults to NEXT. cancel sets a volatile flag,
 * so other threads polling isCanceled see the change.
 */
package a.f.sheet;

import app.document.log.Log2;

public class SearchRequest  {

    public static enum SearchDirection{NONE, PREV, NEXT};

    public String searchText;
    SearchDirection direction = SearchDirection.NEXT;
    SearchRequest(String text, SearchDirection cmd) {
        searchText = text;
        direction = cmd;
    }

    private volatile boolean canceled = false;

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        Log2.debug("[SearchRequest]","SearchText:"+searchText + " canceled!");
        canceled = true;
    }
}

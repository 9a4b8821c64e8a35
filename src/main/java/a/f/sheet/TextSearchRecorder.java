/*
 * Keeps search progress per search text and answers next and previous requests. Each SearchState
 * collects matches as (row, column) points; a request first moves the cursor offset, then either
 * reports a match at once when collection is finished or stores the request and listener and calls
 * onSearchScheduled. resume replays the stored request and schedules again while the state is
 * unfinished and the request is not canceled.
 */
package a.f.sheet;

import android.graphics.Point;

import app.document.log.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class TextSearchRecorder {

    static final String TAG = "TextSearchRecorder";

    private ConcurrentHashMap<String, SearchState> cache = new ConcurrentHashMap<>();

    public void clear() {
        cache.clear();
    }

    /**
     * States are reused for repeated searches of the same text until clear.
     */
    public void search(SearchRequest request, SearchListener cell) {
        SearchState item = cache.get(request.searchText);
        if (item == null) {
            item = new SearchState(request.searchText);
            cache.put(request.searchText, item);
        }
        item.handleSearch(request, cell);
    }

    public static class SearchState {
        String key = null;
        /**
         * Each point holds the row in x and the column in y.
         */
        Vector<Point> matches = new Vector<Point>();
        boolean finished = false;
        HashMap<Integer, Integer> rowMatchIndex = new HashMap<Integer, Integer>();
        int lastMatch = -1;
        int currentIndex = 0;
        SearchRequest pendingRequest = null;
        SearchListener pendingListener = null;
        int offset = 0;

        SearchState(String key) {
            this.key = key;
        }

        /**
         * NEXT and PREV shift the pending offset by one; any other direction leaves it unchanged.
         */
        public void moveCursor(SearchRequest.SearchDirection direction) {
            if (direction == SearchRequest.SearchDirection.NEXT) {
                offset++;
            } else if (direction == SearchRequest.SearchDirection.PREV) {
                offset--;
            }
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Needs a request and listener stored earlier by handleSearch.
         */
        public void resume() {
            execute(pendingRequest, pendingListener);
            if (!pendingRequest.isCanceled() && ! isFinished()) {
                pendingListener.onSearchScheduled(this);
            }
        }

        public void markFinished() {
            finished = true;
        }

        /**
         * Applies the pending offset to currentIndex with wraparound: with 5 matches, index 0 and
         * offset -1, (0 - 1) % 5 = -1, adjusted to 4. The offset is then reset; with no matches a
         * miss is reported and the offset is kept.
         */
        public void execute(SearchRequest request, SearchListener cell) {
            int newOffset;
            Log2.debug(TAG, "exec search:" + request.searchText);
            if (matches.isEmpty()) {
                cell.onSearchResult(request, false, -1, -1, 0, matches.size());
                return;
            }
            newOffset = (currentIndex + offset) % matches.size();
            if (newOffset < 0) {
                newOffset += matches.size();
            }
            offset = 0;
            Point p = matches.get(newOffset);
            currentIndex = newOffset;
            cell.onSearchResult(request, true, p.x, p.y, currentIndex, matches.size());
        }

        public int getLastMatch() {
            return lastMatch;
        }

        public int getRowMatch(int rowId) {
            if (rowMatchIndex.containsKey(rowId)) {
                return rowMatchIndex.get(rowId);
            }
            return -1;
        }

        /**
         * Keeps one column per row, so a later match in the same row replaces the earlier one, and
         * remembers the row as the last match.
         */
        public void putRowMatch(int row, int col) {
            lastMatch = row;
            rowMatchIndex.put(row, col);
        }

        public void addMatches(int row, ArrayList<Integer> cols) {
            for (Integer col : cols) {

                matches.add(new Point(row, col));
            }
        }

        public void handleSearch(SearchRequest request, SearchListener listener) {
            moveCursor(request.direction);
            if (isFinished()) {
                execute(request, listener);
            } else {
                pendingRequest = request;
                pendingListener = listener;
                listener.onSearchScheduled(this);
                Log2.debug(TAG, "handleSearch schedule search task");
            }
        }

    }

    interface SearchListener {
        void onSearchResult(SearchRequest target, boolean result, int row, int col, int index, int total);

        void onSearchScheduled(SearchState task);
    }
}

/*
 * The teletext pages of the channel playing: pages (also completedPages) holds the complete pages
 * by page number, pendingPages the pages whose rows are still coming in. startTimestamp names the
 * channel they belong to (its service reference). addRow, fed by TeletextExtractor, files a row;
 * a page is complete when the header of the next page arrives, and then the player hears of it
 * (onPageAvailable). cancelAll stops the running extractors.
 */
package teletext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.player.LogSettings;

public final class TeletextStore {
    public static final ConcurrentHashMap<String, TeletextPage> pages = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, TeletextPage> completedPages = pages;
    public static final ConcurrentHashMap<Integer, TeletextPage> pendingPages = new ConcurrentHashMap<>();
    public static final AtomicInteger session = new AtomicInteger();
    public static String startTimestamp;
    public static Integer lastPage;

    private TeletextStore() {
    }

    /** The stored page with the highest number below number, null when there is none. */
    public static TeletextPage getPreviousPage(int number) {
        TeletextPage previous = null;
        for (Map.Entry<String, TeletextPage> entry : pages.entrySet()) {
            TeletextPage page = entry.getValue();
            if (page.number < number && (previous == null || page.number > previous.number)) {
                previous = page;
            }
        }
        return previous;
    }

    /** Files a complete page and tells the listener. */
    public static void addPage(TeletextPage page, LogSettings listener) {
        pages.put(String.valueOf(page.number), page);
        pendingPages.remove(page.number);
        if (listener != null) {
            listener.onPageAvailable(page.number);
        }
    }

    /** Files one row of a page; the header row (0) of a page completes the page received before. */
    public static void addRow(int number, int row, String text, LogSettings listener) {
        if (row == 0 && lastPage != null && lastPage != number) {
            TeletextPage done = pendingPages.get(lastPage);
            if (done != null) {
                addPage(done, listener);
            }
        }
        if (row == 0) {
            lastPage = number;
        }
        TeletextPage page = pendingPages.get(number);
        if (page == null || row == 0) {
            page = new TeletextPage(number);
            pendingPages.put(number, page);
        }
        if (row >= 0 && row < page.rows.length) {
            page.rows[row] = text;
        }
    }

    /** Ends the extractors started before. */
    public static void cancelAll(Object owner) {
        session.incrementAndGet();
        lastPage = null;
    }
}

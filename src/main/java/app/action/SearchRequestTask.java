/*
 * Task named "SearchRequest" that adds no behaviour of its own.
 */
package app.action;

/** Search request */
public final class SearchRequestTask extends Action2 {

    public SearchRequestTask() {
        super("SearchRequest", 4);
    }

}

/*
 * One page of a Tvheadend grid response: the entries parsed from "entries" plus the server's
 * totalCount (or total), which TvheadendProvider.getPagedList compares with its start offset to
 * decide whether to request another page.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public final class ListResult extends ArrayList {
    public final int totalCount;

    public ListResult(int totalCount, List entries) {
        super(entries);
        this.totalCount = totalCount;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }
}

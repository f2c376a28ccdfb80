/*
 * Immutable batch of results, with flags telling whether more follow and whether the set is
 * complete.
 */
package app.epg;

import java.util.ArrayList;
import java.util.List;

public final class ResultList {

	
	public final List items;
	public final boolean hasNext;
	public final boolean isComplete;
	public ResultList(final ArrayList items, final boolean hasNext, final boolean isComplete) {
		this.items = items;
		this.hasNext = hasNext;
		this.isComplete = isComplete;
	}
}

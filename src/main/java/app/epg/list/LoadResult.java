/*
 * Holds one load's items with page and row numbers; the type constructor picks an empty container,
 * the page constructor derives row from mode.
 */
package app.epg.list;

public final class LoadResult {
	public Object items;
	public int page;
	public int row;

	public LoadResult(int type) {
		switch (type) {
		case 1:
			items = new Object[16];
			return;
		case 2:
			items = new LoadResult[256];
			page = 0;
			row = 0;
			return;
		}
		this.items = null;
	}

	public LoadResult(int page, int mode) {
		items = null;
		this.page = page;
		// low three bits, with 0 meaning 8
		int low = mode & 7;
		// For example, mode 13 gives row 5, and mode 16 gives 0, so row becomes 8.
		if (low == 0) {
			low = 8;
		}
		row = low;
	}
}

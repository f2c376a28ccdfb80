/*
 * Holds three cursor column positions: title, service reference and bouquet.
 */
package app.search;

import app.epg.list.ColumnMap;

public final class ColumnIndexes implements ColumnMap
{
	public int titleColumn;
	public int serviceRefColumn;
	public int bouquetColumn;
}

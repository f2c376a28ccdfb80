/*
 * Column positions of the event search cursor, found once per cursor by
 * SearchEpgAdapter.createColumns and read by createItem.
 */
package app.search;

import app.epg.list.ColumnMap;

public final class EventColumns implements ColumnMap
{
	public int title;
	public int start;
	public int end;
	public int serviceRef;
	public int duration;
	public int serviceName;
	public int description;
	public int descriptionExtended;
	public int movie;
	public int timer;
	public int genre;
	public int currentTime;
	public int eventId;
}

/*
 * Column positions of the autotimer cursor, found once per cursor by
 * AutoTimerAdapter.createColumns and read by createItem.
 */
package app.timer.edit;

import app.epg.list.ColumnMap;

/**
 * Holds one int per autotimer column, each the position a cursor getter is called with, so the
 * positions are looked up once and reused for every row. Every field starts at 0, which is the
 * first column's position, so a field that is never set reads the first column.
 */
public final class ColumnIndexes implements ColumnMap {
    public int aid;
    public int title;
    public int match;
    public int enabled;
    public int after;
    public int afterEvent;
    public int before;
    public int counter;
    public int counterFormat;
    public int encoding;
    public int timerFrom;
    public int lastActivation;
    public int lastBegin;
    public int left;
    public int location;
    public int maxDuration;
    public int offset;
    public int overrideAlternatives;
    public int searchCase;
    public int searchType;
    public int series;
    public int timerTo;
    public int vps;
    public int searchDuplicateDescription;
    public int avoidDuplicate;
    public int justPlay;
    public int endTime;
    public int serviceRefs;
    public int bouquets;
    public int exclude;
    public int include;
    public int link;
    public int tags;
}

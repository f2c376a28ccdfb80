/*
 * Marker of the row view holders that EventCursorAdapter keeps in a row view's tag
 * (createViewHolder/getViewHolder), as ColumnMap is of the cursor column maps.
 */
package app.epg;

public interface ViewControls {
}

/*
 * Marker type for EventCursorAdapter's cursor column maps; declares no methods.
 */
package app.epg.list;

public interface ColumnMap {
}

/*
 * Marker of the scrolling multi-channel event list of another version (not in this tree): the
 * event menu offers "list" and multi-selection recording for it, and its refresh waits for a
 * running page load (EventCursorAdapter.updateMenuVisibility, PageLoadTask). Nothing implements it here.
 */
package alvitra;

public interface ScrollingFragment {
}

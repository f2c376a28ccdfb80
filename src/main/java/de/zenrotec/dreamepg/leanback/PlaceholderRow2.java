/*
 * Row subclass with no members of its own, distinct only by its type.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

public final class PlaceholderRow2 extends Row {
}

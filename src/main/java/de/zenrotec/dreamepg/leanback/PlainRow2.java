/*
 * Leanback Row subclass that adds nothing, so it differs from Row only by its type.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

public final class PlainRow2 extends Row
{
}

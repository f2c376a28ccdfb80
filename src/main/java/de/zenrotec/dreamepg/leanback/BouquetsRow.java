/*
 * Marker row whose class makes MainBouquetsFragment draw the bouquet list header.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

public final class BouquetsRow extends Row
{
	public BouquetsRow()
	{
	}
}

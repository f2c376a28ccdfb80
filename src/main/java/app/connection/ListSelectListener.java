/*
 * Turns a choice in a list dialog into a wake-on-LAN call: the string at the chosen index is
 * parsed as an int and passed to the owner fragment's wakeOnLan, so every value must be numeric.
 */
package app.connection;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class ListSelectListener implements DialogInterface.OnClickListener {
    public final ItemClickListener owner;
    public final List values;

    public ListSelectListener(ItemClickListener outer, ArrayList values) {
        this.owner = outer;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Integer selInt = Integer.parseInt((String) this.values.get(which));
        owner.fragment.wakeOnLan(selInt);
    }
}

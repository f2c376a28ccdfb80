/*
 * Handles the remove button of one filter row in FilterEditDialog. The last remaining row is
 * cleared instead of removed. Any other row has its view detached and its ViewHolder dropped from
 * the owner's rows, matched by the index given when the row was created.
 */
package app.dialog;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Iterator;

import app.autotimer.ViewHolder;

public final class RemoveRowListener implements View.OnClickListener {
    public final FilterEditDialog owner;
    public final LinearLayout innerLayout;
    public final LinearLayout rowLayout;
    public final int rowIndex;

    public RemoveRowListener(FilterEditDialog owner, LinearLayout innerLayout, LinearLayout rowLayout, int rowIndex) {
        this.owner = owner;
        this.innerLayout = innerLayout;
        this.rowLayout = rowLayout;
        this.rowIndex = rowIndex;
    }

    @Override
    public final void onClick(View v) {
        FilterEditDialog f = this.owner;
        // Keeping one row means the dialog is never empty; that row is reset to blank text and the
        // first filter type.
        if (f.rows.size() == 1) {
            ViewHolder viewHolder = f.rows.get(0);
            viewHolder.editText.setText("");
            viewHolder.spinner.setSelection(0);
        } else {
            this.innerLayout.removeView(this.rowLayout);

            // Rows are matched by their stored index, not by list position, because earlier
            // removals shift positions. The break stops the loop before the iterator is used again
            // after the list has changed.
            Iterator<ViewHolder> iterator = f.rows.iterator();
            while (iterator.hasNext()) {
                ViewHolder o = iterator.next();
                if (o.index == this.rowIndex) {
                    f.rows.remove(o);
                    break;
                }
            }
        }
    }
}

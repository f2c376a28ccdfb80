/*
 * Forwards a click on a bouquet service row or its logo to the adapter's onItemSelected. It passes
 * the row view captured at bind time, not the clicked view, and types 0 and 1 behave the same.
 */
package app.services;

import android.view.View;

import app.epg.Service2;

public final class BouquetItemClickListener implements View.OnClickListener {
    public final int viewType;
    public final BouquetDetailAdapter adapter;
    public final View view;
    public final Service2 item;

    public BouquetItemClickListener(BouquetDetailAdapter adapter,
        View view,
        Service2 item,
        int viewType)
    {
        this.viewType = viewType;
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (viewType) {
            case 0:
                adapter.onItemSelected(view, item);
                return;
            default:
                adapter.onItemSelected(view, item);
        }
    }
}

package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ObjectAdapter;

public class RowsDataObserver extends ObjectAdapter.DataObserver {
    public final BaseRowsFragment rowsFragment;
    public RowsDataObserver(BaseRowsFragment rf) {
        rowsFragment = rf;
    }
    @Override
    public void onChanged() {
        rowsFragment.bindRow(null);
    }
}

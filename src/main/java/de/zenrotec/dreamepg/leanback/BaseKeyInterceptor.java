package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class BaseKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final BaseRowsFragment target;

    public BaseKeyInterceptor(BaseRowsFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return target.handleGridInput(event);
    }
}

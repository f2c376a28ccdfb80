/*
 * Search screen that inflates the search layout after wrapping its context with the app locale and
 * applying the app theme. The first back key press is swallowed unless AppUtils reports exit
 * confirmation as disabled, and a search request starts a new instance of this activity.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import app.AppUtils;
import app.player.PlayerActivity;
import display.DisplayHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

@SuppressWarnings({"deprecation"})
public class SearchActivity extends FragmentActivity {

    public static final int defaultRequestCode = 0;
    public boolean keyHandled = false;

    @Override
    public final void attachBaseContext(Context base) {
        try {
            // The locale is applied to the base context first, and the result is then wrapped
            // before it is attached.
            super.attachBaseContext(AppUtils.wrapContext(AppUtils.applyLocale(base)));
        } catch (Exception e) {

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayHelper.getInstance();
        // The theme is applied before setContentView so the inflated layout uses it.
        DisplayHelper.applyTheme(this);

        setContentView(R.layout.activity_search);

        AppUtils.getInstance(this);
        AppUtils.setupWindow(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (PlayerActivity.isBackKey(keyCode) && !AppUtils.getInstance(this).isExitConfirmDisabled()) {
            // keyHandled is not reset here, so only the first back press is consumed and later
            // presses reach the base class.
            if (!keyHandled) {
                keyHandled = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public final boolean onSearchRequested() {
        // Each search request opens a fresh SearchActivity on top of this one and reports the
        // request as handled.
        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
        startActivity(intent);
        return true;
    }
}

/*
 * Screen of ListFragmentTVEvent: the fragment's own clicks restart it here with a new filter or order.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.AppUtils;
import display.DisplayHelper;

public class ListActivityTVEvent extends Activity {

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(AppUtils.wrapContext(AppUtils.applyLocale(base)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayHelper.applyTheme(this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new ListFragmentTVEvent()).commit();
        }
    }
}

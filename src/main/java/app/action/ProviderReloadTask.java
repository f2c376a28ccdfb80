/*
 * Its refreshData broadcasts PROVIDER_RELOAD with no payload.
 */
package app.action;

import android.content.Context;

import app.AppUtils;

/**
 * Reload the provider
 */
public final class ProviderReloadTask extends Action2 {

    public ProviderReloadTask() {
        super("Provider reload", 4);
    }

    @Override
    public void refreshData(Context context) {
        AppUtils.getApp(context).sendBroadcast(null, "PROVIDER_RELOAD");
    }

}

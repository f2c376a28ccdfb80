/*
 * Wraps the route picker so that it always uses a CustomMediaRouteDialogFactory: one instance is
 * made per provider, handed to the base class in the constructor, and returned by the getter
 * override.
 */
package de.zenrotec.dreamepg.chromecast;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import mediadialog.CustomMediaRouteDialogFactory;

public class CustomMediaRouteActionProvider extends MediaRouteActionProvider {

    private final CustomMediaRouteDialogFactory dialogFactory = new CustomMediaRouteDialogFactory();

    public CustomMediaRouteActionProvider(Context context) {
        super(context);
        this.setDialogFactory(dialogFactory);
    }

    @NonNull
    @Override
    public MediaRouteDialogFactory getDialogFactory() {
        // Returns the field, not what the base class stores, so a later setDialogFactory call does
        // not change what this getter reports.
        return dialogFactory;
    }
}

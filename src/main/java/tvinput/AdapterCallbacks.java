/*
 * Watches the TV provider's channels for the TV input service and reads the map of its channels
 * again when they change.
 */
package tvinput;

import android.content.ComponentName;
import android.database.ContentObserver;
import android.media.tv.TvContract;
import android.os.Handler;

import de.zenrotec.dreamepg.rich.RichTvInputService;

import tvutils.GenreDecoder;

public final class AdapterCallbacks extends ContentObserver {
    public final RichTvInputService service;

    public AdapterCallbacks(RichTvInputService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        String inputId = TvContract.buildInputId(new ComponentName(service.getPackageName(), service.getClass().getName()));
        GenreDecoder.setup(RichTvInputService.resolver, inputId);
    }
}

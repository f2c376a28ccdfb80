/*
 * Hooks a WebView's chrome callbacks so that a request for the default video poster first
 * broadcasts an HBBTV_MUTE event through AppUtils and then returns the stock poster, while every
 * JavaScript console message is consumed.
 */
package app.connection;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.AppUtils;

/**
 * Swallows JavaScript console messages and mutes HbbTV when a video poster is requested
 */
public final class HbbtvChromeClient extends WebChromeClient {

    public final HbbtvController owner;

    public HbbtvChromeClient(HbbtvController owner) {
        this.owner = owner;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        AppUtils.getInstance(owner.activity).sendEvent(null, "HBBTV_MUTE");
        return super.getDefaultVideoPoster();
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {
        msg.message();
        return true;
    }
}

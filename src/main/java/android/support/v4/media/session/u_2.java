/*
 * A Handler on a given Looper that, for message 1, reads the session and its handler under the
 * callback's lock, then runs the pending play/pause handling while the message's controller info
 * is set as current.
 */
package android.support.v4.media.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.media.MediaSessionManager;

public final class u_2 extends Handler {
    public final w_2 callback;

    public u_2(w_2 sessionCallback, Looper looper) {
        super(looper);
        this.callback = sessionCallback;
    }

    @Override
    public final void handleMessage(Message message) {
        x_2 sessionImpl;
        w_2 sessionCallback;
        u_2 sessionCallbackHandler;
        // Message 1: deliver a pending play/pause press on behalf of the sending controller
        if (message.what == 1) {
            w_2 sessionCallback2 = this.callback;
            // Reads all three values under one lock so they form a consistent snapshot.
            synchronized (sessionCallback2.mLock) {
                sessionImpl = sessionCallback2.mSessionImpl.get();
                sessionCallback = this.callback;
                sessionCallbackHandler = sessionCallback.mCallbackHandler;
            }
            // Skips if the session is gone, the session has another callback, or no handler
            // exists.
            if (sessionImpl != null && sessionCallback == sessionImpl.getCallback() && sessionCallbackHandler != null) {
                sessionImpl.setCurrentControllerInfo((MediaSessionManager.RemoteUserInfo) message.obj);
                sessionCallback.handleMediaPlayPauseIfPendingOnHandler(sessionImpl, sessionCallbackHandler);
                // Clears the controller info so later calls are not attributed to this controller.
                sessionImpl.setCurrentControllerInfo(null);
            }
        }
    }
}

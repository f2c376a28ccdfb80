/*
 * Bundled DataTransport: the registry of transport backends, made from a context and the factory
 * of backend contexts (m_2's supplier role builds one).
 */
package backend;

import android.content.Context;

public final class BackendRegistry {
    public final Context context;
    public final BackendContextFactory factory;

    public BackendRegistry(Context context, BackendContextFactory factory) {
        this.context = context;
        this.factory = factory;
    }
}

/*
 * Glide hook that registers one extra loader factory: it builds a LoaderFactory and appends it to
 * the factories of the loader registry reached through registry.a.
 */
package de.zenrotec.dreamepg.picon;

import android.content.Context;

import com.bumptech.glide.b;
import com.bumptech.glide.h_2;

import java.util.Map;

import core.AppLog;

import loader.AlphabetKeyInterceptor;

import model.LoaderFactory;

public class PiconDatabaseGlideModule extends AppLog {
    public PiconDatabaseGlideModule() {
        super(null);
    }

    @Override
    public final void registerComponents(Context context, b builder, h_2 registry) {
        LoaderFactory factory = new LoaderFactory(25);
        AlphabetKeyInterceptor loaders = registry.a;
        // add the factory and drop cached loaders
        synchronized (loaders) {
            loaders.factories.append(factory);
            ((Map) loaders.cache.entries).clear();
        }
    }
}

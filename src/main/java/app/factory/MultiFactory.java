/*
 * Builds one of three objects from five injected providers, chosen by an integer fixed at
 * construction, so that one Supplier class can serve as several factories. Each call to get()
 * constructs a new object and calls get() on the providers it needs at that moment. Mode 0 builds
 * a HeaderFragment, mode 1 builds a PrefsController, and any other value builds a ProgramLoader.
 */
package app.factory;

import app.clock.Clock;
import app.function.Supplier;
import app.inject.Provider;
import app.loader.LoaderConfig;
import app.loader.LoaderListener;
import app.loader.PiconLoader;
import app.loader.ProgramLoader;
import app.picon.PiconCache;
import app.prefs.Preferences;
import app.prefs.PrefsController;
import app.repo.EventStore;
import app.repo.ServiceStore;
import app.repo.TimerStore;
import app.service.ServiceLoader;

import java.util.concurrent.Executor;

public final class MultiFactory implements Supplier {
    public final Provider arg0;
    public final Provider arg1;
    public final Provider arg2;
    public final Provider arg3;
    public final Provider arg4;
    public final int switching_field;

    public MultiFactory(final Provider arg0, final Provider arg1, final Supplier arg2, final Provider arg3, final Provider arg4, final int switching_field) {
        this.switching_field = switching_field;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }
    
    @Override
    public final Object get() {
        // The locals are named in reverse order: local arg3 holds field arg0 and local arg0 holds
        // field arg4. Every constructor below therefore receives the fields in order, arg0 through
        // arg4.
        final int switching_field = this.switching_field;
        final Provider arg0 = this.arg4;
        final Provider arg0Installing = this.arg3;
        final Provider arg1 = this.arg2;
        final Provider arg2 = this.arg1;
        final Provider arg3 = this.arg0;
        switch (switching_field) {
            default: {
                // the last provider is handed over itself, not its value
                return new ProgramLoader((Clock)arg3.get(), (Clock)arg2.get(), (LoaderConfig)arg1.get(), (LoaderListener)arg0Installing.get(), arg0);
            }
            case 0: {
                return new HeaderFragment((Clock)arg3.get(), (Clock)arg2.get(), (Preferences)arg1.get(), (ServiceStore)arg0Installing.get(), (EventStore)arg0.get());
            }
            case 1: {
                return new PrefsController((Executor)arg3.get(), (ServiceLoader)arg2.get(), (TimerStore)arg1.get(), (PiconLoader)arg0Installing.get(), (PiconCache)arg0.get());
            }
        }
    }
}

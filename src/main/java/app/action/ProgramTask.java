/*
 * Holds the parameters of a program request: a Bouquet, a Service2 range, a count and a force
 * flag. Its execute does nothing.
 */
package app.action;

import android.app.Activity;

import app.epg.Bouquet;
import app.epg.Service2;

public final class ProgramTask extends Action2 {

    public final Bouquet channel;

    public final int count;

    public final Service2 range;

    public final boolean force;

    public ProgramTask(String message, Service2 range, Bouquet channel, int count, boolean force) {
        super(message, 4);

        this.channel = channel;
        this.count = count;
        this.range = range;
        this.force = force;
    }

    @Override
    public void execute(Activity activity) {
        // empty
    }

    public Bouquet getChannel() {
        return channel;
    }

    public int getCount() {
        return count;
    }

    public Service2 getRange() {
        return range;
    }

    public boolean isForce() {
        return force;
    }

}

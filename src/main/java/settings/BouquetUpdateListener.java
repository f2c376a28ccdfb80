package settings;

import android.app.Fragment;

import androidx.preference.Preference;

import app.action.BouquetUpdateEvent2;
import app.action.DecoderRestartTask;
import app.action.RestartTask;
import app.action.TaskManager;

public final class BouquetUpdateListener implements Preference.OnPreferenceChangeListener
{

    public final AdvancedSettingsFragment owner;

    public BouquetUpdateListener(AdvancedSettingsFragment owner)
    {
        this.owner = owner;
    }

    /**
     * Called when a Preference has been changed by the user. This is
     * called before the state of the Preference is about to be updated and
     * before the state is persisted.
     *
     * @param preference The changed Preference.
     * @param newValue   The new value of the Preference.
     * @return True to update the state of the Preference with the new value.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        Fragment owner = this.owner;
        TaskManager tm = TaskManager.getInstance(owner.getActivity());
        tm.cancelAll();
        tm.addTask(new BouquetUpdateEvent2("Bouquet update", 3, false));
        if (((Boolean) newValue).booleanValue())
        {
            tm = TaskManager.getInstance(owner.getActivity());
            DecoderRestartTask decoderrestarttask = new DecoderRestartTask();
            tm.addTask(decoderrestarttask);
        }
        tm = TaskManager.getInstance(owner.getActivity());
        RestartTask restarttask = new RestartTask();
        tm.addTask(restarttask);
        return true;
    }
}

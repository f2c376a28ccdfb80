/*
 * Keeps a RecyclerView's scroll position across recreation by saving its layout manager state in
 * the instance-state Bundle and also in a process-wide map keyed per list. On restore, the
 * Bundle's layout state is held in pendingLayoutState until setAdapter applies it, because the
 * layout manager can only reposition once items exist. When nothing is pending, the map entry for
 * the current key is used instead. saveStateEnabled controls both saving and restoring.
 */
package de.zenrotec.dreamepg.ui;

import app.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.list.EventListCallbacks;

import java.util.HashMap;

public final class StatefulRecyclerView extends RecyclerView {
    // Flag para determinar si se guarda y/o restaura el estado de la instancia
    public boolean saveStateEnabled = true;
    // Mapa con los estados que se tienen que restaurar para cada identificador
    public final static HashMap<String, Parcelable> savedStates = new HashMap<>();
    /**
     * Set by onRestoreInstanceState and used once by restoreLayoutState, which then clears it so a
     * later setAdapter falls back to the map.
     */
    public Parcelable pendingLayoutState;

    public StatefulRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the key into savedStates. With an adapter, the adapter must implement
     * EventListCallbacks: bouquet "News" and id 5 give "News_5". Without an adapter the key is
     * "StatefulRecyclerView_5".
     */
    private String getUniqueId() {
        if(this.getAdapter() != null) {
            return ((EventListCallbacks) this.getAdapter()).getBouquetName() + "_" + this.getId();
        }
        else
        {
            return this.getClass().getSimpleName().concat("_").concat(String.valueOf(this.getId()));
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        try
        {
            super.setAdapter(adapter);

            // Restoring after super.setAdapter lets the layout manager apply the saved position to
            // the newly attached items.
            if (saveStateEnabled) {
                restoreLayoutState();
            }
        } catch (Exception e) {
            AppUtils.logError("Error in setAdapter", e);
        }
    }

    public void setSaveState(boolean saveState) {
        this.saveStateEnabled = saveState;
    }

    public final void restoreLayoutState() {
        if(pendingLayoutState != null) {
            if (this.getLayoutManager() != null) {
                getLayoutManager().onRestoreInstanceState(pendingLayoutState);
            }
            pendingLayoutState = null;
        }
        else
        {
            if (savedStates.get(getUniqueId()) != null) {
                getUniqueId();
                if (this.getLayoutManager() != null) {
                    getLayoutManager().onRestoreInstanceState(savedStates.get(getUniqueId()));
                }
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        if (superState instanceof Bundle) {
            if (saveStateEnabled) {
                Bundle bundle = (Bundle) state;
                pendingLayoutState = bundle.getParcelable("layout-manager-state");
                superState = bundle.getParcelable("super-state");
            }
        }
        super.onRestoreInstanceState(superState);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        if (!saveStateEnabled) {
            Parcelable superState = super.onSaveInstanceState();
            return superState;
        }
        else
        {
            getUniqueId();
            Parcelable superState = super.onSaveInstanceState();
            bundle.putParcelable("super-state", superState);
            if(this.getLayoutManager() != null) {
                // Storing the state in the static map as well lets a later instance with the same
                // key restore this position even without a Bundle.
                savedStates.put(getUniqueId(), this.getLayoutManager().onSaveInstanceState());
                bundle.putParcelable("layout-manager-state", savedStates.get(getUniqueId()));
            }
        }
        return bundle;
    }
}

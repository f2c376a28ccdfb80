package de.zenrotec.dreamepg.ui;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StatefulLayoutManager extends LinearLayoutManager {

	// Posición pendiente de restaurar
	public int pendingPosition = -1;
	// Offset pendiente de restaurar
	public int pendingOffset = -1;

	public StatefulLayoutManager(Activity activity) {
		super(activity);
	}

	public StatefulLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Reiniciar el estado de restauración
		pendingPosition = -1;
		pendingOffset = -1;
		super.onRestoreInstanceState(state);
	}

	@Override
	public final boolean supportsPredictiveItemAnimations() {
		// Sin animaciones predictivas
		return false;
	}

	@Override
	public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			// Si se tiene que restaurar la última posición/offset restaurarla una
			// vez se tenga
			if((pendingPosition != -1) && (state.getItemCount() > 0)) {
				scrollToPositionWithOffset(pendingPosition, pendingOffset);
				// Indicar que se ha procesado para que se vuelva a establecer
				// la última posición/offset cuando se tenga que volver a restaurar
				pendingPosition = -1;
				pendingOffset = -1;
			}

			super.onLayoutChildren(recycler, state);
		} catch (Exception e) {
			AppUtils.logError
					(
							"Exception in onLayoutChildren", e
					);
		}
	}
}

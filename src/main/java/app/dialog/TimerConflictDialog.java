/*
 * Lists the conflicting timers for the held ProgramEvent in a RecyclerView and offers try-again or
 * cancel. onCreateDialog registers the dialog with AppUtils as a property-change listener and
 * onDismiss removes it. Between those two calls, each TIMER_STATE_CHANGED event rebuilds the
 * adapter and attaches it again. Try again goes to DialogButtonListener mode 0, which queues an
 * AddTimerTask with these timers.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.connection.CancelDialogListener;
import app.epg.ProgramEvent;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.timer.edit.TimerListAdapter;
import app.timer.edit.TimerListBuilder;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class TimerConflictDialog extends BaseDialogFragment implements PropertyChangeListener {
	public TimerListAdapter adapter;
	public View contentView;
	public RecyclerView recyclerView;
	/**
	 * Mode 0 goes both to createAdapter and to DialogButtonListener, where it selects the
	 * timer-retry action.
	 */
	public static final int DEFAULT_MODE;
	/**
	 * Never assigned in this class, so the code that shows the dialog supplies it. Both the
	 * adapter and the retry task read it.
	 */
	public ProgramEvent timers;

	static {
		DEFAULT_MODE = 0;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AppUtils.getInstance(this.getHostActivity()).addPropertyChangeListener(this);
		this.contentView = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_timerconflict_view, null);
		this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.ListViewTimerConflict);
		this.adapter = TimerListBuilder.createAdapter(this.recyclerView, DEFAULT_MODE, R.layout.listitem_timerconflict, false, this.getActivity(), null, null, "TimerConflict", true, null, this.timers, null);
		RecyclerView mRecyclerView = this.recyclerView;
		// The adapter is built even if the layout has no list view, and setup is then skipped. A
		// divider is added only when none exists yet.
		if (mRecyclerView != null) {
			mRecyclerView.setAdapter(this.adapter);
			StatefulLayoutManager statefulLayoutManager = new StatefulLayoutManager(this.getActivity());
			mRecyclerView.setLayoutManager(statefulLayoutManager);
			mRecyclerView.setAdapter(this.adapter);
			mRecyclerView.setHasFixedSize(false);
			mRecyclerView.setItemAnimator(null);
			if (mRecyclerView.getItemDecorationCount() == 0) {
				 mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme());
		builder.setTitle(R.string.timer_conflict_detected);
		builder.setView(this.contentView);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.try_again, new DialogButtonListener(this, DEFAULT_MODE));
		builder.setNegativeButton(R.string.cancel, new CancelDialogListener(1));
		return builder.create();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Unregistering before the superclass dismiss stops AppUtils from calling back into a
		// dismissed dialog.
		AppUtils.getInstance(this.getHostActivity()).removePropertyChangeListener(this);
		super.onDismiss(dialog);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent arg0) {
		// Other events are ignored, as is any event that arrives before onCreateDialog has built
		// the adapter. The list view is looked up again from contentView before the new adapter is
		// set.
		if ("TIMER_STATE_CHANGED".equals(arg0.getPropertyName()) && this.adapter != null) {
			this.adapter = TimerListBuilder.createAdapter(this.recyclerView, DEFAULT_MODE, R.layout.listitem_timerconflict, false, this.getActivity(), null, null, "TimerConflict", true, null, this.timers, null);
			RecyclerView view;
			if (this.contentView != null) {
				view = (RecyclerView) this.contentView.findViewById(R.id.ListViewTimerConflict);
			} else {
				view = null;
			}
			this.recyclerView = view;
			if (this.recyclerView != null) {
				this.recyclerView.setAdapter(this.adapter);
			}
		}
	}
}

/*
 * Queues playback tasks on TaskManager according to kind: kind 0 queues a ZapFailedAction, then
 * after one second a PlayerToastAction for the same stream; kind 1 queues only the
 * PlayerToastAction, and only for a non-null stream; any other kind first sets check_always_zap to
 * true, then acts like kind 0. The pressed button is ignored.
 */
package app;

import android.app.Activity;
import android.content.DialogInterface;

import app.action.PlayerToastAction;
import app.action.TaskManager;
import app.action.ZapFailedAction;

import app.connection.AppPreferences;

import app.epg.Service2;

public final class ZapStreamClickListener implements DialogInterface.OnClickListener {

	public final Activity activity;
	public final int kind;
	public final boolean ret;
	public final String channelName;
	public final Service2 stream;
	public final boolean autoPlay;
	public final AppUtils owner;

	public ZapStreamClickListener(AppUtils appUtils, Activity x, String channelName2, Service2 actual2,
			boolean autoPlay, boolean ret, int kind2) {
		kind = kind2;
		owner = appUtils;
		activity = x;
		channelName = channelName2;
		stream = actual2;
		this.autoPlay = autoPlay;
		this.ret = ret;
	}

	/**
	 * Fixes kind at 1; the argument order differs from the first constructor, with stream before
	 * activity.
	 */
	public ZapStreamClickListener(AppUtils appUtils, Service2 actual2, Activity activityX, String channelName2,
			boolean autoPlay, boolean ret) {
		kind = 1;
		owner = appUtils;
		stream = actual2;
		activity = activityX;
		channelName = channelName2;
		this.autoPlay = autoPlay;
		this.ret = ret;
	}

	@Override
	public void onClick(DialogInterface d, int whichButton) {
		switch (kind) {
		case 0:
			TaskManager.getInstance(activity).addTask(new ZapFailedAction(
					"" + StringUtils.concat("Zap", channelName), 2,
					stream, false, true));
			try {
				// Sleeps on the thread that delivers the click, so the stream task is queued at
				// least one second after the zap task and that thread is blocked meanwhile.
				Thread.sleep(1000);
			} catch (Exception e1){}
			TaskManager.getInstance(activity).addTask(new PlayerToastAction("" +StringUtils.concat("Stream ", channelName), stream, autoPlay, ret));
			break;
		case 1:
			if(stream != null) TaskManager.getInstance(activity).addTask(new PlayerToastAction("" +StringUtils.concat("Stream ", channelName), stream, autoPlay, ret));
			break;
		default:
			// The preference is written through the owner's activity, while the tasks below use
			// the activity passed in.
			AppPreferences.init(owner.getActivity()).setBoolean("check_always_zap", true);
			TaskManager.getInstance(activity).addTask(new ZapFailedAction(
					"" +StringUtils.concat("Zap", channelName), 2,
					stream, false, true));
			try {
				Thread.sleep(1000);
			} catch (Exception e1){}
			TaskManager.getInstance(activity).addTask(new PlayerToastAction("" +StringUtils.concat("Stream ", channelName), stream, autoPlay, ret));
			break;
		}
	}
	
}

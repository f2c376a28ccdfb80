/*
 * Runs one of several app jobs as a single AsyncTask, with the integer kind choosing the job:
 * loading bouquets, genres, enabled HbbTV rows, an EPG cursor, search results, picon refresh,
 * TaskManager actions, a subnet device scan, or streaming profiles. doInBackground sends each kind
 * to runTask or runNetworkTask, which leave their output in result. onPostExecute then passes it
 * on the main thread to applyResult (through deliverResult) or to updateUi. What target, payload
 * and result hold differs per kind and is fixed by the constructor used. Kind 8 tasks start kind 7
 * tasks, and each kind 7 task removes itself from its parent's payload list when it finishes.
 */
package app.epg.rows;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.WebifConnection;
import app.action.Action2;
import app.action.HbbtvUpdateAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.dialog.UpdatePiconsDialog;
import app.epg.Bouquet;
import app.epg.RangeSpec;
import model.Channel2;
import app.search.EventSearchAdapter;
import app.setup.ConnectionSetupFragment;
import app.setup.BaseGuidedStepFragment;
import app.setup.StreamingSettingsStep;
import app.transfer.DreamFragment;
import epg.ui.EpgCursorBase;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundTask extends AsyncTask {
    /**
     * Per kind: a Context (0, 5), a WeakReference to a Context (2), the EPG adapter (3), the picon
     * dialog (4), the TaskManager (6, 8), the Action2 to run (7), or a fragment (9 and the
     * default).
     */
    public final Object target;
    /**
     * Per kind: the adapter to fill (0, 1, 2, 5), the search text (3), the Activity (4, 7), the
     * Action2 (6), or the list of running inner tasks (8).
     */
    public final Object payload;
    /**
     * Every callback switches on this value; the typed constructors fix kinds 0 to 8, and other
     * values come only through the two generic constructors.
     */
    public int kind;
    /**
     * Written by the background step and read on the main thread; some constructors preset it: a
     * ProgressDialog (4), the parent drainer task (7), or an empty list that collects finished
     * actions (6, 8).
     */
    public Object result;

    public BackgroundTask(Object payload, Context owner, int kind) {
        super(); this.kind = kind; this.target = owner; this.payload = payload;
    }
    /**
     * runNetworkTask reads payload and updateUi reads target as the same fragment type, so kind 9
     * and the default kind expect both arguments to be the same fragment.
     */
    public BackgroundTask(BaseGuidedStepFragment payload, BaseGuidedStepFragment owner, int kind) {
        super(); this.kind = kind; this.payload = payload; this.target = owner;
    }

    public BackgroundTask(DialogSelectAdapter adapter, Context context) {
        this(adapter, context, 0);
    }

    public BackgroundTask(ArrayRowAdapter adapter, Activity activity) {
        this(adapter, activity, 1);
    }

    /**
     * The boolean is ignored, and so are the extra int arguments of the other overloads that only
     * delegate; they all end up in the typed constructor.
     */
    public BackgroundTask(EpgCursorBase adapter, boolean flag, String text) {
        this(adapter, text);
    }

    /**
     * The ProgressDialog is parked in result so that updateUi can dismiss it after the picon work
     * finishes.
     */
    public BackgroundTask(Activity activity, UpdatePiconsDialog dialog, ProgressDialog progress) {
        super();
        this.kind = 4;
        this.target = dialog;
        this.payload = activity;
        this.result = progress;
    }

    public BackgroundTask(EpgCursorBase adapter, String text) {
        super();
        this.kind = 3;
        this.target = adapter;
        this.payload = text;
    }

    public BackgroundTask(HbbtvRowAdapter adapter, Context context, int ignored) {
        this(adapter, context);
    }

    public BackgroundTask(HbbtvRowAdapter adapter, Context context) {
        super();
        this.kind = 2;
        this.result = null;
        // The Context is held only weakly, and runTask calls get() again on each use, so a cleared
        // reference fails inside that step's try block.
        this.target = new WeakReference<>(context);
        this.payload = adapter;
    }

    public BackgroundTask(EventSearchAdapter adapter, Context context, int ignored, int ignored2) {
        this(adapter, context);
    }

    public BackgroundTask(EventSearchAdapter adapter, Context context) {
        super();
        this.kind = 5;
        this.target = context;
        this.payload = adapter;
    }

    public BackgroundTask(TaskManager tm, Action2 action, int ignored) {
        this(tm, action);
    }

    public BackgroundTask(TaskManager tm, Action2 action) {
        super();
        this.kind = 6;
        // The action is added to this list after it runs, and applyResult then executes and
        // refreshes every entry.
        this.result = new ArrayList<>();
        this.target = tm;
        this.payload = action;
    }

    public BackgroundTask(TaskManager tm, int ignored) {
        this(tm);
    }

    public BackgroundTask(TaskManager tm) {
        super();
        this.kind = 8;
        this.result = new ArrayList<>();
        // Holds the running kind 7 children. It is a CopyOnWriteArrayList because the children
        // remove themselves on the main thread while this task polls its size on a worker thread.
        this.payload = new CopyOnWriteArrayList<>();
        this.target = tm;
    }

    public BackgroundTask(BackgroundTask parent, Action2 action, Activity activity, int ignored) {
        this(parent, action, activity);
    }

    public BackgroundTask(BackgroundTask parent, Action2 action, Activity activity) {
        super();
        this.kind = 7;
        this.target = action;
        this.payload = activity;
        // The parent kind 8 task is kept so that applyResult can take this task off the parent's
        // running list and record the action as completed.
        this.result = parent;
    }

    /**
     * Background work for kinds 0, 1, 2, 3, 5, 6, 7 and 8; each branch stores its output in result
     * for applyResult.
     */
    public final void runTask() {
        switch (kind) {
            case 0: {
                result = AppUtils.getController((Context) target).loadBouquets();
                break;
            }
            case 1: {
                ArrayList l = new ArrayList(AppUtils.getInstance().getGenreList(true));
                // The "all" genre entry, with -1 ids, is appended after the loaded genres, so it
                // always comes last.
                l.add(new RangeSpec(-1, R.string.all, -1));
                result = l;
                break;
            }
            case 2: {
                try {
                    Cursor c = AppUtils.getController(((WeakReference<Context>)target).get()).database.database.query("hbbtv", null, "enabled = 1", null, null, null, "pos ASC");
                    // Counting a SQLite cursor fills its first window, so the query really runs
                    // here on the worker thread and not later on the main thread.
                    c.getCount();
                    result = c;
                    // An empty table triggers a single retry. hbbtv_retry is set before
                    // HbbtvUpdateAction is queued, so later empty results queue nothing more until
                    // that flag is reset elsewhere.
                    if (c.getCount() == 0) {
                        if (!AppPreferences.init(((WeakReference<Context>)target).get()).getBoolean("hbbtv_retry", false)) {
                            AppPreferences.init(((WeakReference<Context>)target).get()).setBoolean("hbbtv_retry", true);
                            AppPreferences.init(((WeakReference<Context>)target).get()).setString("last_hbbtv_update", "");
                            AppPreferences.init(((WeakReference<Context>)target).get()).setString("hbbtv_update", "");
                            TaskManager.getInstance(((WeakReference<Context>)target).get()).addTask(new HbbtvUpdateAction(false));
                        }
                    }
                } catch (Exception ignored) {}
                break;
            }
            case 3: {
                result = ((EpgCursorBase) target).getCursor2();
                break;
            }
            case 5: {
                Cursor c = ((EventSearchAdapter)payload).loadCursor();
                result = c;
                if (c != null) {
                    // The row count is only reported when loadCursor returned a cursor.
                    AppUtils.getController(((Context)target)).sendEvent(c.getCount(), "EPG_SEARCHREQUEST_COUNT");
                }
                break;
            }
            case 6: {
                Action2 high = ((Action2)payload);
                TaskManager tm = (TaskManager)target;
                // Runs the action synchronously on this worker thread, using the manager's context
                // and activity, then records it for the main-thread follow-up.
                TaskManager.executeTask(high, tm.context, tm.activity, true, tm);
                ((List)result).add(high);
                break;
            }
            case 7: {
                AppUtils.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 1", false, false, false);
                // The Activity serves as both the context and the activity, and no TaskManager is
                // passed.
                TaskManager.executeTask(((Action2)target), ((Activity)payload), ((Activity)payload), true, null);
                AppUtils.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 2", false, false, false);
                break;
            }
            default: {
                // Kind 8 drains tm.parallelTasks from its head. Each head is wrapped in a kind 7
                // child, recorded in payload and started on executor 0. The thread then sleeps in
                // one-second steps while two or more children are still listed, so at most two run
                // at once. For queue A, B, C: A starts with no wait; B starts, and the loop waits
                // until A or B finishes; then C starts.
                TaskManager tm = (TaskManager)target;
                for (;;) {
                    if (tm.parallelTasks.size()<=0) break;
                    CopyOnWriteArrayList<Action2> tasks = tm.parallelTasks;
                    Action2 task = tasks.get(0);
                    BackgroundTask t = new BackgroundTask(this, task, tm.activity, 0);
                    ((List)payload).add(t);
                    t.executeOnExecutor(AppUtils.getController(tm.activity).getExecutor(0), new Void[0]);
                    while (((List)payload).size() >= 2) {
                        AppUtils.log("Waiting for parallel task queue size " + ((List)payload).size(), false, false, false);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ignored) {}
                    }
                    // The head is removed by matching its name rather than by index, so the first
                    // action with that name is dropped wherever it now sits; the loop ends once
                    // the queue is empty.
                    for (int i = 0; i < tasks.size(); ++i) {
                        if ((tasks.get(i)).name.equals(task.name)) {
                            tasks.remove(i);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Background work for kind 4, kind 9 and the default streaming-profile kind.
     */
    public final void runNetworkTask() {
        switch (kind) {
            case 4: {
                Activity act = ((Activity)payload);
                // A full picon refresh runs only when only_missingpicons is false (it defaults to
                // true); the change notice and the cleared running flag happen in both cases.
                if (!AppPreferences.init(act).getBoolean("only_missingpicons", true))
                    AppUtils.getController(act).refreshPicons();
                AppUtils.getController(act).notifyPiconsChanged();
                AppUtils.getController(act).setPiconsRunning(false);
                break;
            }
            case 9: {
                ConnectionSetupFragment f = ((ConnectionSetupFragment)payload);
                FragmentActivity activity = f.getActivity();
                CopyOnWriteArrayList<String> devices = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<String> hosts = new CopyOnWriteArrayList<>();
                ArrayList<InetAddress> addrs = new ArrayList<>();
                String myIP = null;
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        Enumeration<InetAddress> inet = en.nextElement().getInetAddresses();
                        while (inet.hasMoreElements()) {
                            InetAddress addr = inet.nextElement();
                            // Only non-loopback IPv4 addresses are gathered, across all
                            // interfaces.
                            if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) addrs.add(addr);
                        }
                    }
                    // With exactly one candidate it is used as it is; with several, the first one
                    // not excluded is used. If every address is excluded, or none is found, myIP
                    // stays null and no scan runs.
                    if (addrs.size() == 1) myIP = addrs.get(0).getHostAddress();
                    else if (addrs.size() > 0) {
                        // Use the first address that is not one of the excluded ones
                        for (InetAddress addr : addrs) {
                            if (!addr.getHostAddress().equals("192.168.1.49") && !addr.getHostAddress().equals("192.168.49.1")) {
                                myIP = addr.getHostAddress();
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {}

                // The subnet keeps everything up to and including the last dot, so w.x.y.z gives
                // w.x.y., and hosts w.x.y.1 to w.x.y.255 are probed on a pool of ten threads.
                if (myIP != null && myIP.lastIndexOf(".") > 0) {
                    String subNet = myIP.substring(0, myIP.lastIndexOf(".") + 1);
                    ExecutorService executor = Executors.newFixedThreadPool(10);
                    List<Future> results = new ArrayList<>();
                    for (int i = 1; ; ++i) {
                        // After the 255th submission, the pool is shut down and this thread spins
                        // until every probe has ended. get() is then called on each future, and
                        // any exception it throws is swallowed.
                        if (i >= 256) {
                            executor.shutdown();
                            while (!executor.isTerminated()) {}
                            try {
                                for (Future future : results) {
                                    future.get();
                                }
                            } catch (Exception ignored) {}
                            // If no probe filled devices but hosts has entries, every host is
                            // copied into devices and announced as NETWORK_DEVICE_DISCOVERED.
                            if (devices.size() == 0 && hosts.size() > 0) {
                                for (String s : hosts) {
                                    devices.add(s);
                                    AppUtils.getController(activity).sendEvent(s, "NETWORK_DEVICE_DISCOVERED");
                                }
                            }
                            break;
                        }
                        // Cancellation is checked before each submission. Probes already submitted
                        // keep running after shutdown, so devices may still grow after result is
                        // set.
                        if (f.cancelled) { executor.shutdown(); break; }
                        final String host = subNet + i;
                        results.add(executor.submit(new HostProbe(host, devices, activity, hosts, 2)));
                    }
                }
                result = devices;
                break;
            }
            default: {
                result = WebifConnection.getInstance().getStreamingProfiles();
                break;
            }
        }
    }

    /**
     * Main-thread step that applies result to its adapter or manager for every kind except 4 and
     * 9.
     */
    public final void applyResult() {
        switch (kind) {
            case 0: {
                List bouquets = ((List)result);
                DialogSelectAdapter adapter = ((DialogSelectAdapter)payload);
                // The adapter is cleared even when loading failed. keys and entries are rebuilt
                // side by side, so index i of keys names the bouquet at index i of entries.
                adapter.clear();
                if (bouquets != null) {
                    adapter.entries.clear();
                    adapter.keys.clear();
                    for (Object o : bouquets) {
                        Bouquet bouquet = (Bouquet)o;
                        adapter.keys.add(bouquet.bouquetName);
                        adapter.entries.add(bouquet);
                    }
                    adapter.addAll(adapter.keys);
                } adapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                ArrayRowAdapter adapter = (ArrayRowAdapter)payload;
                adapter.items = (List) result;
                // The genres are inserted at position 0, ahead of any items already in the
                // adapter.
                adapter.addAll(0, adapter.items);
                AppUtils.getController(adapter.context).sendEvent(null, "SPINNER_GENRE_AVAILABLE");
                return;
            }
            case 2: {
                HbbtvRowAdapter adapter = (HbbtvRowAdapter)payload;
                android.database.Cursor c = ((android.database.Cursor)result);            if (c != null) { try { adapter.changeCursor(c); }catch(Exception ex) {} } break; }
            case 3: {
                final EpgCursorBase ep = (EpgCursorBase) target;
                // The adapter is notified even when no cursor arrived.
                final Cursor c = ((Cursor)result); if (c != null) { try { ep.changeCursor(c); } catch (Exception ex) { }} ep.notifyDataSetChanged();
                break;
            }
            case 5: {
                final EventSearchAdapter sra = (EventSearchAdapter)payload;
                Cursor c = ((Cursor)result);
                int mSelectionPositionAfterSearchResult = -1;
                // loadTask is cleared on every completion, including a null cursor.
                sra.loadTask = null;
                if (c != null) {
                    sra.changeCursor(c);
                    // The ListView id, combined with the search text, is the key for
                    // getSavedPosition; a negative result means there is no saved position to
                    // restore.
                    mSelectionPositionAfterSearchResult = ((ListView)(sra.listView)).getId();
                    String searchText = sra.searchText;
                    mSelectionPositionAfterSearchResult = DreamFragment.getSavedPosition(mSelectionPositionAfterSearchResult, searchText);
                    if (mSelectionPositionAfterSearchResult >= 0)
                    { ((ListView)(sra.listView)).setSelectionFromTop(mSelectionPositionAfterSearchResult, 0); }
                    TextView bc = null;
                    // The empty-result label is looked up on the owner for the current mode first
                    // and falls back to the detail view; it shows sr_nodata for zero rows and is
                    // hidden otherwise.
                    if (sra.owner != null)
                        bc = sra.owner.findTextView(sra.mode);
                    if (bc == null && sra.detailView != null)
                        bc = sra.detailView.findViewById(R.id.textViewSearchRequestEmpty);
                    if (bc != null) {
                        if (c.getCount() == 0) { bc.setText(sra.activity.getString(R.string.sr_nodata)); bc.setVisibility(View.VISIBLE); }
                        else { bc.setVisibility(View.GONE); }
                    }
                } break;}
            case 6: {
                TaskManager tm = (TaskManager)target;
                Action2 high = ((Action2)payload);
                List<Action2> list = (List)result;
                AppUtils.log("Taskmanager: Stopped high prio task " + high.name, false, false, false);
                // Each recorded action is executed on the activity and refreshed on the context;
                // if either one is missing, that step is logged and skipped.
                for (Action2 a : list) {
                    if (tm.activity != null)
                        a.execute(tm.activity);
                    else
                        AppUtils.log("ERROR: doAfterTask. activity is empty", false, false, false);
                    if (tm.context != null)
                        a.refreshData(tm.context);
                    else
                        AppUtils.log("ERROR: doAfterTask. context is empty", false, false, false);
                } break;
            }
            case 7: {
                // Removing this task from the parent's list frees a slot in the parent's wait
                // loop. The action is added to the completed list, and the completion event goes
                // through the activity's controller, or the context's when there is no activity.
                BackgroundTask t = ((BackgroundTask)result);
                Action2 task = (Action2)target;
                AppUtils.log("Taskmanager: onParallelTaskCompleted", false, false, false);
                // Remove from queue
                ((List)t.payload).remove(this);
                // Add as completed
                ((List)t.result).add(task);
                TaskManager tm = (TaskManager)t.target;
                if (tm.activity != null)
                    AppUtils.getController(tm.activity).sendEvent(task, "TASK_COMPLETED_DO_AFTER");
                else
                    AppUtils.getController(tm.context).sendEvent(task, "TASK_COMPLETED_DO_AFTER");
                break;
            }
            default: {
                TaskManager tm = (TaskManager)target;
                AppUtils.log("Taskmanager: Stopped processing background parallel tasks", false, false, false);
                // The flag is cleared before processParallelTasks is called again.
                tm.processingParallelTasks = false;
                tm.processParallelTasks();
                break;
            }
        }
    }

    /**
     * Every kind goes to applyResult; the only caller is onPostExecute.
     */
    public final void deliverResult() {
        switch (kind) {
            case 0: { applyResult(); return; }
            case 1: { applyResult(); return; }
            case 2: { applyResult(); return; }
            case 3: { applyResult(); return; }
            case 5: { applyResult(); return; }
            case 6: { applyResult(); return; }
            case 7: { applyResult(); return; }
            default: { applyResult(); return; }
        }
    }

    /**
     * Main-thread step for kind 4, kind 9 and the default kind.
     */
    public final void updateUi() {
        switch (kind) {
            case 4: {
                // Both the ProgressDialog passed in and the dialog's own progressDialog are
                // dismissed, and errors from either are ignored.
                try{((DialogInterface)result).dismiss();}catch (Exception e) {}
                if (((UpdatePiconsDialog)target).progressDialog != null)
                    try{((UpdatePiconsDialog)target).progressDialog.dismiss();}catch (Exception e) {}
                break;
            }
            case 9: {
                final ConnectionSetupFragment f = ((ConnectionSetupFragment)target);
                // The fragment's task reference, discovering flag and cancelled flag are all
                // reset, so a later scan starts with nothing left over.
                f.connectionTask = null;
                f.discovering = false;
                f.cancelled = false;
                break;
            }
            default: {
                final StreamingSettingsStep s = ((StreamingSettingsStep)target);
                List<Channel2> profiles = ((List)result);
                s.connectionTask = null;
                s.connectionTestRunning = false;
                // The default profile gets id 1001, and fetched profiles follow from 1002 in list
                // order; two profiles become 1002 and 1003, each titled by its value.
                ArrayList<GuidedAction> subActions = new ArrayList<GuidedAction>();
                subActions.add(new GuidedAction.Builder(s.getContext()).id(1001).title(s.getLocalizedString(R.string.profile_default)).build());
                int i = 2;
                if (profiles != null) {
                    for (Channel2 c : profiles) {
                        subActions.add(new GuidedAction.Builder(s.getContext()).id(i + 1000).title(c.value).build());
                        i++;
                    }
                }
                // Action 10 gets its title, the sub-actions, the saved tvhprofile (or the default
                // label) as description, and is enabled, then notifyActionChanged redraws it.
                s.findActionById(10L).setTitle(s.getLocalizedString(R.string.streaming_profile));
                s.findActionById(10L).setSubActions(subActions);
                s.findActionById(10L).setDescription(AppPreferences.init(s.getActivity()).getStringWithDefault("tvhprofile", s.getActivity().getString(R.string.profile_default)));
                s.findActionById(10L).setEnabled(true);
                s.notifyActionChanged(s.findActionPositionById(10L));
                break;
            }
        }
    }

    /**
     * Only kind 4, kind 9 and the default kind reach the superclass call.
     */
    @Override
    public final void onPreExecute() {
        switch (kind) {
            case 0: { return; }
            case 1: { return; }
            case 2: { return; }
            case 3: { return; }
            case 5: { return; }
            case 6: { return; }
            case 7: { return; }
            case 8: { return; }
            default: { super.onPreExecute(); return; }
        }
    }

    /**
     * params is unused, and null is always returned; the output travels through the result field.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (kind) {
            case 0: { runTask(); return null; }
            case 1: { runTask(); return null; }
            case 2: { runTask(); return null; }
            case 3: { runTask(); return null; }
            case 4: { runNetworkTask(); return null; }
            case 5: { runTask(); return null; }
            case 6: { runTask(); return null; }
            case 7: { runTask(); return null; }
            case 8: { runTask(); return null; }
            case 9: { runNetworkTask(); return null; }
            default: { runNetworkTask(); return null; }
        }
    }

    /**
     * The value argument is always null and unused; each branch reads the result field instead.
     */
    @Override
    public final void onPostExecute(Object value) {
        switch (kind) {
            case 0: { deliverResult(); return; }
            case 1: { deliverResult(); return; }
            case 2: { deliverResult(); return; }
            case 3: { deliverResult(); return; }
            case 4: { updateUi(); return; }
            case 5: { deliverResult(); return; }
            case 6: { deliverResult(); return; }
            case 7: { deliverResult(); return; }
            case 8: { deliverResult(); return; }
            case 9: { updateUi(); return; }
            default: { updateUi(); return; }
        }
    }
}

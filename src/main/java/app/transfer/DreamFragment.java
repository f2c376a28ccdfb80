/*
 * Base class for the EPG screens. It tracks the active bouquet and service, keeps their ids in
 * AppPreferences and reloads them lazily. It opens the timer editor, event detail and
 * single-channel EPG views by replacing fragments on the back stack. A static map shared by all
 * instances remembers list scroll positions per view and bouquet, saved in onDestroyView and
 * applied by restoreListPosition. Subclasses supply the content view, content creation, timer
 * event and refresh.
 */
package app.transfer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.StringUtils;
import app.WebifConnection;
import app.connection.AppPreferences;
import app.connection.BaseActivity;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.list.EpgAdapterHost;
import app.timer.edit.LocationDialog;
import app.timer.edit.TimerData;
import app.timer.edit.TimerEditFragment;
import app.autotimer.AutoTimer;
import epg.ui.EpgController;
import epg.ui.EpgSingleFragment;
import ui.detail.EventDetailFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DreamFragment extends Fragment {
    /**
     * When set, the next getCurrentBouquet call, on whichever instance comes first, reloads the
     * bouquet from preferences and clears the flag again.
     */
    public static boolean forceReload = false;
    /**
     * Keys join a view id and a bouquet string with an underscore: for example, view 42 and
     * "Movies" give "42_Movies". Values are list positions.
     */
    public static final HashMap<String, Integer> scrollPositions = new HashMap<>();
    public Bouquet bouquet;
    public EpgAdapterHost listHelper;
    public Service2 currentService;
	public CustomTitlePageIndicator titlePageIndicator;

    /**
     * Returns -1 when nothing was stored, which restoreListPosition treats as "do not scroll".
     */
    public static int getSavedPosition(int viewId, String bdId) {
        String key = viewId + "_" + bdId;
        if (scrollPositions.containsKey(key)) {
            return scrollPositions.get(key);
        }
        return -1;
    }

    /**
     * Example: "My_Movie (Extended Cut).mkv" becomes "My_Movie ().mkv", then "My Movie .mkv" once
     * the parentheses go and the underscore becomes a space. It becomes "My Movie ." when the
     * whole word mkv is dropped, and "My Movie " after dots are removed; the trailing space stays.
     * A null title is returned as null.
     */
    public static String cleanTitleForSearch(String title) {
		if (title != null) {
			title = title.replaceAll("(?i)Extended Cut", "").replace("(", "").replace(")", "").replace("_", " ").replaceAll("(?i)\\bmp4\\b", "").replaceAll("(?i)\\bmkv\\b", "").replaceAll("(?i)\\bmov\\b", "").replaceAll("(?i)\\bavi\\b", "").replace(".", "");
		}

      return title;
 	}

	/**
	 * full selects the desktop IMDb find page instead of the mobile one. The title is URL-encoded,
	 * and any exception from encoding or from starting the activity is swallowed.
	 */
	public static void openImdbSearch(String title, boolean full) {
		try {
			String url = "http://m.imdb.com/find?q=";
			if (full) {
				url = "http://www.imdb.com/find?q=";
			}
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url + WebifConnection.urlEncode(title)));
			AppUtils.getInstance(null).getContext(true).startActivity(viewIntent);
		} catch (Exception e) {
		}
	}

    public static void saveScrollPosition(int viewId, int position, String bdId) {
        String key = viewId + "_" + bdId;

        scrollPositions.put(key, position);
    }

    /**
     * Views with a negative id are skipped. A RecyclerView must use a LinearLayoutManager because
     * of the cast, and it records the first completely visible item, whereas a ListView records
     * the first partly visible one.
     */
    public static void saveListPosition(View listView, String bdId) {
		if (listView != null && listView.getId() >= 0) {
			if (listView instanceof ListView) {
				int listPosition = ((ListView) listView).getFirstVisiblePosition();
				saveScrollPosition(listView.getId(), listPosition, bdId);
			} else if (listView instanceof RecyclerView) {
				int firstVisibleItemPosition = ((LinearLayoutManager) ((RecyclerView) listView).getLayoutManager()).findFirstCompletelyVisibleItemPosition();
				saveScrollPosition(listView.getId(), firstVisibleItemPosition, bdId);
			}
		}
	}

	/**
	 * Opens the timer editor for an event. A null event does nothing, and any exception is logged
	 * instead of thrown.
	 */
	public final void showTimerEditor(Activity activity, boolean newTimer, ProgramEvent timer1) {
        AppUtils.getInstance(activity);
        if(timer1 != null) {
            try {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                TimerEditFragment e;
                if(AppUtils.getInstance(null).useAltTimerEditor)
                    e = new LocationDialog();
                else
                    e = new TimerEditFragment();
                // When a stored timer matches, it replaces the event so the editor starts from its
                // data; otherwise the event is used as given.
                TimerData td = AppUtils.getInstance(null).findTimer(timer1, false);
                if(td != null)
                    timer1 = td.toTimer();
                else
                    AppUtils.log("Fallback because no timer event was found for: " + this.getCurrentBouquet().bouquetName, false, false, false);
                // Editor state is handed over through static fields of TimerEditFragment, which
                // are set before the fragment is attached.
                TimerEditFragment.timer = new ProgramEvent(timer1);
                TimerEditFragment.lastTimer = new ProgramEvent(timer1);
                TimerEditFragment.newTimer = newTimer;
                // Failures in onCreateContent are ignored so the editor still opens.
                try {
                    onCreateContent();
                } catch (Exception ignored) {
                    ;
                }

                // The screen being left, or this fragment when none is recorded, is pushed onto
                // pendingItems before the editor becomes currentService.
                if(BaseActivity.currentService != null) {
                    BaseActivity.pendingItems.add(BaseActivity.currentService);
                } else {
                    BaseActivity.pendingItems.add(this);
                }

                BaseActivity.currentService = e;
                AppUtils.log("Fragment replace with: " + e.toString(), false, false, false);
                ft.replace(R.id.fragmentContainer, e, "FRAGMENT_TIMER_EDIT");
                ft.addToBackStack((String)null);
                ft.commit();
                if(activity instanceof AppCompatActivity) {
                    ((AppCompatActivity)activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    ((AppCompatActivity)activity).getSupportActionBar().setDisplayShowHomeEnabled(false);
                    // A new timer gets the "default_movie_location" preference as its folder when
                    // that preference is non-empty.
                    if(newTimer) {
                        ((AppCompatActivity)activity).getSupportActionBar().setTitle(R.string.create_timer);
                        String friendlyName = AppPreferences.getInstance().getStringWithDefault("default_movie_location", "");
                        if(friendlyName != null && friendlyName.length() > 0)
                            TimerEditFragment.timer.setFolder(friendlyName);
                    } else {
                        ((AppCompatActivity)activity).getSupportActionBar().setTitle(R.string.edit_timer);
                    }

                    activity.invalidateOptionsMenu();
                    FrameLayout myView;
                    // On layouts with a detail pane, the pane is shrunk to 0 by 0 and the
                    // separator is hidden, so only the main container shows.
                    if(activity.findViewById(R.id.fragmentDetail) != null) {
                        myView = (FrameLayout)activity.findViewById(R.id.fragmentDetail);
                        if(myView != null) {
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, 0);
                            myView.setLayoutParams(lparams);
                            if(activity.findViewById(R.id.separatorview) != null) {
                                View sepV = activity.findViewById(R.id.separatorview);
                                sepV.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppUtils.logError("ERROR: DreamFragment.showTimerEditor", ex);
            }
        }
    }

    /**
     * Lazily loads the bouquet whose id is stored under "active_bq" and falls back to the default
     * bouquet. A reload also clears currentService so it is looked up again for the new bouquet.
     */
    public final Bouquet getCurrentBouquet() {
        if(this.bouquet == null || forceReload) {
            this.currentService = null;
            forceReload = false;
            Bouquet map = null;
            map = AppUtils.getInstance(null).findBouquet(AppPreferences.init(null).getStringWithDefault("active_bq", ""));
            if(map == null) {
                map = AppUtils.getInstance(null).getDefaultBouquet();
            }

            this.bouquet = map;
        }

        return this.bouquet;
    }
    /**
     * Lazily looks up the service stored under "<bouquetId>_active_svc", or "X_active_svc" without
     * a bouquet. If none matches, it uses the bouquet's first selectable service, and it stays
     * null when there is none.
     */
    public final Service2 getCurrentService() {
        if(this.currentService == null) {
            Service2 service = AppUtils.getInstance(null).findService(this.getCurrentBouquet(), AppPreferences.init(
                    null).getStringWithDefault((this.getCurrentBouquet() != null?this.getCurrentBouquet().bouquetId:"X") + "_active_svc", ""));

            if(service == null && this.getCurrentBouquet() != null && this.getCurrentBouquet().getServices() != null && this.getCurrentBouquet().getServices().size() > 0) {
                Bouquet c = this.getCurrentBouquet();
                c.getServices();
                if(c.selectableServices.size() > 0) {
                    Bouquet c1 = this.getCurrentBouquet();
                    c1.getServices();
                    service = c1.selectableServices.get(0);
                }
            }

            this.currentService = service;
        }

        return this.currentService;
    }

    public abstract View getContentView();
    public abstract void onCreateContent();

	public abstract ProgramEvent getTimerEvent();

    public abstract void refresh();

    public void onSelectionChanged(ArrayList<String> selectedLabels, List<String> selected, int requestCode) {
    }

    @Override
	public void onDestroyView() {
        // The position is stored under the adapter's bouquet name before destroy() is called on
        // the helper.
        if (listHelper != null && listHelper.getView() != null && listHelper.getCurrentAdapter() != null) {
            saveListPosition(listHelper.getView(), listHelper.getCurrentAdapter().getBouquetName());
        }
        if (listHelper != null) {
            listHelper.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Makes both getters read from preferences again on their next call.
     */
    public final void reset() {
        bouquet = null;
        currentService = null;
    }

    /**
     * Uses the same key form as saveListPosition: the list view's id plus the bouquet name. A
     * ListView selects the row and a RecyclerView scrolls to it.
     */
    public void restoreListPosition() {
        if (listHelper != null && listHelper.getCurrentAdapter() != null && listHelper.getCurrentAdapter().getListView() != null) {
            View listView = listHelper.getCurrentAdapter().getListView();
            int position = getSavedPosition(listView.getId(), listHelper.getCurrentAdapter().getBouquetName());
            if (position >= 0) {
                if (listView instanceof ListView) {
                    ((ListView) listView).setSelection(position);
                } else if (listView instanceof RecyclerView) {
                    ((RecyclerView) listView).scrollToPosition(position);
                }
            }
        }
    }

    /**
     * Persists the bouquet id under "active_bq" and leaves currentService unchanged.
     */
    public final void setBouquet(Bouquet value) {
        bouquet = value;
        String name = value.bouquetName;
        AppPreferences.init(null).setString("active_bq", value.bouquetId);
    }
    /**
     * Stores the service ref under the current bouquet's "_active_svc" key, the key
     * getCurrentService reads, or removes it for null. A current bouquet must exist.
     */
    public final void setService(Service2 value) {
        this.currentService = value;
        if(value == null) {
            AppPreferences.init(null).removeKey(this.getCurrentBouquet().bouquetId + "_" + "active_svc");
        } else {
            String url = value.getServiceRef();
            AppPreferences.init(null).setString(this.getCurrentBouquet().bouquetId + "_" + "active_svc", value.getServiceRef());
        }
    }

    /**
     * Screens of 7 inches or more are marked as tablets on the indicator.
     */
    public final void setTitlePageIndicator(CustomTitlePageIndicator value) {
        this.titlePageIndicator = value;
        value.setTablet(AppUtils.getInstance(null).getScreenInches(null) >= 7.0D);
	}

    public final void showAutoTimerEditor(AutoTimer at, boolean existingTimer) {
        try {
            throw null;
        } catch (Exception ex) {
            AppUtils.log("ERROR: DreamFragment.showAutoTimerEditor", false, false, false);
        }

    }
	/**
	 * The event detail goes into the detail pane when the layout has one and otherwise replaces
	 * the main content. It is added to the back stack.
	 */
	public void showDetailEPGView(Activity activity, ProgramEvent timer1, View v, String tag) {
        try {
            StringUtils.prepareActivity(activity);
            EventDetailFragment detailFragment = new EventDetailFragment();
            detailFragment.setEvent(timer1);
            int containerId = activity.findViewById(R.id.fragmentDetail) != null ? R.id.fragmentDetail : R.id.fragmentContainer;
            activity.getFragmentManager().beginTransaction().replace(containerId, detailFragment, tag).addToBackStack(null).commit();
        } catch (final Exception ex) {
            StringUtils.logException(ex, new StringBuilder("ERROR: DreamFragment.showDetailEPGView "), false, false, false);
        }
    }

	/**
	 * Clears the single-EPG entry cache when bouquets are in use and records this fragment in
	 * pendingItems. It then shows an EpgController for the bouquet on the back stack.
	 */
	public final void showSingleEPGView(Activity activity, Bouquet b) {
        try {
            if(AppUtils.getInstance(activity).hasBouquets()) {
                EpgSingleFragment.entryCache.clear();
            }
            BaseActivity.pendingItems.add(this);
            StringUtils.prepareActivity(activity);
            AppUtils.getInstance(null);
            EpgController epgController = new EpgController();
            epgController.setBouquet(b);
            activity.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, epgController, "FRAGMENT_SINGLE_EPG").addToBackStack(null).commit();
        } catch (Exception ex) {
            StringUtils.logException(ex, new StringBuilder("ERROR: DreamFragment.showSingleEPGView: "), false, false, false);
        }
    }
}

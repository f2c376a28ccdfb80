/*
 * Shows the EPG of one service of the current bouquet in a ViewPager whose adapter and page
 * listener come from listHelper, built by an EpgSingleFragment. onCreateView registers with the
 * AppUtils property-change source, inflates the layout and builds the pager through setupViews,
 * and onDestroyView unregisters again. propertyChange dispatches on event names: matching data
 * refreshes the helper on the UI thread, settings and theme events rebuild the pager, and
 * selection events move the pager, set the activity title or call reset. The picon button is shown
 * only when picons are enabled and a bitmap is found.
 */
package epg.ui;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;
import app.transfer.DreamFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Fragment showing the EPG of a single service.
 */
public final class EpgController extends DreamFragment implements PropertyChangeListener {

    public static final int DEFAULT_POSITION = 0;

    /**
     * Root view inflated in onCreateView; setupViews and updatePicon look up children in it, so
     * both need onCreateView to have run first.
     */
    public View mRoot;

    public ViewPager mViewPager;

    @Override
    public final void onCreateContent() {

    }

    /**
     * Called on creation and again after view-settings, theme and single-EPG bouquet events, so it
     * must tolerate repeated calls.
     */
    public final void setupViews() {

        // Without a bouquet the pager is left untouched, no picon update happens, and the error is
        // only logged.
        if (getCurrentBouquet() == null) {
            AppUtils.log("ERROR: FragmentEPGSingle bouquet is null", false, false, false);
            return;
        }

        mViewPager = mRoot.findViewById(R.id.viewpager_single_epg);

        // The service's index is stored in the static EpgSingleFragment.selectedIndex before the
        // helper is built, and the pager is later moved to the same index.
        EpgSingleFragment.selectedIndex = getCurrentBouquet()
                .indexOfService(getCurrentService());
        getCurrentBouquet();
        getCurrentService();
        // The previous helper's page listener is detached first so a rebuild does not leave the
        // old listener attached to the pager.
        if (listHelper != null)
            mViewPager.removeOnPageChangeListener(listHelper.getPageListener());
        // The new object is not kept here; the adapter and listener are read from listHelper on
        // the following lines.
        new EpgSingleFragment(this);
        mViewPager.setAdapter(listHelper);
        mViewPager.addOnPageChangeListener(listHelper.getPageListener());
        mViewPager.setCurrentItem(EpgSingleFragment.selectedIndex);
        updatePicon();

    }

    @Override
    public final View getContentView() {
        return mRoot;
    }

    @Override
    public final ProgramEvent getTimerEvent() {
        // Always returns null, so callers get no timer event from this fragment.
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.getInstance(null).addPropertyChangeListener(this);
        mRoot = inflater.inflate(R.layout.fragment_epg_single, container, false);

        // Prepare views
        setupViews();

        return mRoot;
    }


    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Deactivates the inherited title page indicator, if present, on start and again after
        // view state is restored.
        if (titlePageIndicator != null)
            titlePageIndicator.active = false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (titlePageIndicator != null)
            titlePageIndicator.active = false;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        String progress = "";
        if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            // Only an event whose new value equals the shown service updates the helper; events
            // for other services are ignored.
            if (getCurrentService() != null && getCurrentService().equals(evt.getNewValue())) {
                // Posted with runOnUiThread so the helper work runs on the UI thread whatever
                // thread fired the event.
                getActivity().runOnUiThread(new DeferredAction((EpgSingleFragment) listHelper, 1));
            }
        } else if ("VIEWSETTINGS_CHANGED".equals(evt.getPropertyName())) {
            setupViews();
        } else if ("THEME_CHANGED".equals(evt.getPropertyName())) {
            setupViews();

            // After rebuilding, the helper's cached adapter is cleared and the fragment reset; the
            // title becomes the bouquet name, or empty without a bouquet.
            if (listHelper != null)
                ((EpgSingleFragment) listHelper).removeCachedAdapter(null);

            reset();
            if (getCurrentBouquet() != null)
                progress = getCurrentBouquet().bouquetName;
            getActivity().setTitle(progress);
        } else if ("SPINNER_SERVICE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            progress = null;
            if (getCurrentService() != null)
                progress = getCurrentService().name;
            mViewPager.setCurrentItem(getCurrentBouquet().indexOfService(getCurrentService()));
        } else if ("BOUQUET_DATA_AVAILABLE".equals(evt.getPropertyName()) || "BOUQUET_DATA_CHANGED".equals(evt.getPropertyName())) {
            // Nothing to do for bouquet data updates.
        } else if ("SPINNER_BQ_AVAILABLE".equals(evt.getPropertyName())) {
            progress = getCurrentBouquet().bouquetName;
            getActivity().setTitle(progress);
        } else if ("EPG_NOW_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
            // Bouquet selections on other EPG views and on control only call the inherited reset.
            reset();
        } else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
            reset();
        } else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
            reset();
        } else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
            reset();
        } else if ("CONTROL_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
            reset();
        } else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
            // A bouquet chosen for this view sets the title and rebuilds the pager for it.
            progress = getCurrentBouquet().bouquetName;
            getActivity().setTitle(progress);
            setupViews();
        } else if ("EPG_SINGLE_SERVICE_SELECTED".equals(evt.getPropertyName())) {
            progress = Objects.toString(evt.getNewValue());
            progress = null;
            if (getCurrentService() != null)
                progress = getCurrentService().name;
            mViewPager.setCurrentItem(getCurrentBouquet().indexOfService(getCurrentService()));
        } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(evt.getPropertyName())) {
            // A receiver profile switch runs a RefreshTask for this fragment on the UI thread.
            getActivity().runOnUiThread(new RefreshTask(this));
        }
    }

    public final void updatePicon() {
        ImageButton picon = mRoot.findViewById(R.id.imageButtonPicon);

        // Picons are used unless the check_usepicons preference is false; it defaults to true.
        if (AppPreferences.getInstance().getBoolean2("check_usepicons", true)) {
            // Without a current service an empty reference is passed; a null bitmap hides the
            // button instead of leaving an old image.
            Bitmap pigain = AppUtils.getInstance(null).getPicon(getCurrentService() != null ? getCurrentService().getServiceRef() : "", false, true);
            if (pigain != null) {
                picon.setVisibility(View.VISIBLE);
                picon.setImageBitmap(pigain);
            } else {
                picon.setVisibility(View.GONE);
            }
        } else {
            picon.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroyView() {
        // Unregisters before the view goes away so events stop reaching a fragment whose views are
        // gone.
        AppUtils.getInstance(null).removePropertyChangeListener(this);
        super.onDestroyView();
    }
}

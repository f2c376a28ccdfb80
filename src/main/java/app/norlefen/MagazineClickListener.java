/*
 * Click handler for the magazine screen's buttons, where kind picks the action. Kinds 0 to 2 move
 * the fragment's magazine view to a date taken from the overview entry list, then call a(true) on
 * the floating action menu. Kind 3 and any higher kind only post a message string to the app
 * handler.
 */
package app.norlefen;

import app.AppUtils;

import android.view.View;

import app.epg.DatedText;

import com.github.clans.fab.FloatingActionMenu;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class MagazineClickListener implements View.OnClickListener {
    public final MagazineFragment fragment;
    public final int kind;

    public MagazineClickListener(MagazineFragment frag, int kind) {
        this.kind = kind;
        this.fragment = frag;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // Now
            case 0: {
                Calendar relCal = Calendar.getInstance();
                // With the last argument false, entry 0 supplies the date; an empty list throws
                // IndexOutOfBoundsException here.
                List<?> days = AppUtils.obtain(null).getOverviewEntries(2, false, true, false);
                Date date = ((DatedText) days.get(0)).date;
                relCal.setTime(date);
                fragment.magazineView.setCurrentDate(relCal);
                FloatingActionMenu fam = (FloatingActionMenu) fragment.rootView.findViewById(R.id.fab_menu);
                fam.close(true);
            }
            break;

            // Today's prime time
            case 1: {
                Calendar relCal = Calendar.getInstance();
                // With the last argument true, entries 1 and 2 supply the two prime-time dates, so
                // the list needs at least two entries for kind 1 and three for kind 2.
                List<?> days = AppUtils.obtain(null).getOverviewEntries(2, false, true, true);
                Date date = ((DatedText) days.get(1)).date;
                relCal.setTime(date);
                fragment.magazineView.setCurrentDate(relCal);
                FloatingActionMenu fam = (FloatingActionMenu) fragment.rootView.findViewById(R.id.fab_menu);
                fam.close(true);
            }
            break;
            // Tomorrow's prime time
            case 2: {
                Calendar relCal = Calendar.getInstance();
                List<?> days = AppUtils.obtain(null).getOverviewEntries(2, false, true, true);
                Date date = ((DatedText) days.get(2)).date;
                relCal.setTime(date);
                fragment.magazineView.setCurrentDate(relCal);
                FloatingActionMenu fam = (FloatingActionMenu) fragment.rootView.findViewById(R.id.fab_menu);
                fam.close(true);
            }
            break;
            // Bouquet selection
            case 3: {
                // Kinds 3 and 4 are attached by MagazineFragment.refreshDays to the bouquet and
                // calendar image buttons; the actual work happens wherever these messages are
                // handled.
                AppUtils.obtain(null).postToHandler(null, "MAGAZINE_BQS_CLICKED");
            }
            break;
            // Date picker
            default: {
                AppUtils.obtain(null).postToHandler(null, "MAGAZINE_CAL_CLICKED");
            }
            break;
        }
    }

}

/*
 * Guidance stylist whose layout is picked by an int code given at construction. Codes 0, 1 and 3
 * use the data-policy guidance layout and 2 uses the debug-log layout. Any other value, such as 4,
 * gets the custom guidance layout.
 */
package app.setup;

import androidx.leanback.widget.GuidanceStylist;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TypedGuidanceStylist extends GuidanceStylist {

    public final int guidanceType;

    public TypedGuidanceStylist(final int type) {
        guidanceType = type;
    }

    @Override
    public final int onProvideLayoutId() {
        switch (guidanceType) {
            case 0:
                return R.layout.guidedstep_datapolicy_guidance;
            case 1:
                return R.layout.guidedstep_datapolicy_guidance;
            case 2:
                return R.layout.guidedstep_debuglog;
            case 3:
                return R.layout.guidedstep_datapolicy_guidance;
            default:
                return R.layout.guidedstep_custom_guidance;
        }
    }
}

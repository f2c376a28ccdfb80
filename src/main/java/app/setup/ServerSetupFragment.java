/*
 * Shows a manual-setup guidance step with a single back action. onCreateGuidance builds the text
 * from localized strings followed by the device IP address from AppUtils.getIpAddress().
 * onGuidedActionClicked returns to the welcome step when back (id -5) is chosen.
 */
package app.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

public class ServerSetupFragment extends BaseGuidedStepFragment
{
    //~ Methods ----------------------------------------------------------------

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
    {
        // Add back action
        actions.add(new GuidedAction.Builder(getContext()).id(-5).title(getLocalizedString(R.string.back)).hasNext(false).build());
    }

    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState)
    {
        // Add title, description and icon
        String title = getLocalizedString(R.string.player_dream_epg);
        String breadCrumb = getLocalizedString(R.string.use_app_setup);

        String text = getLocalizedString(R.string.player_dream_epg_setup);
        text += "\n";
        text += getLocalizedString(R.string.server_enterip_desc) + " " + AppUtils.getIpAddress();

        Drawable icon = null;

        // If loading through getActivity() throws (for example when it is null), the drawable is
        // loaded through the AppUtils context instead. If that also fails, the guidance has no
        // icon.
        try
        {
            icon = getActivity().getResources().getDrawable(R.drawable.dreamepg);
        }
        catch (Exception e)
        {
            try
            {
                icon = AppUtils.getInstance(getContext()).getContext().getResources().getDrawable(R.drawable.dreamepg);
            }
            catch (Exception e2)
            {
            }
        }

        Guidance guidance = new Guidance(title, text, breadCrumb, icon);

        return guidance;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action)
    {
        FragmentManager fm = getFragmentManager();

        // Back adds a new WizardWelcomeFragment instead of popping the back stack, so the welcome
        // step builds its actions again.
        if (action.getId() == -5)
        {
            GuidedStepSupportFragment.add(fm, new WizardWelcomeFragment(), R.id.lb_guidedstep_host);
        }
    }
}

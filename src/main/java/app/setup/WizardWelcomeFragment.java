/*
 * The first step of the setup wizard offers the guided wizard, manual setup, settings import and a
 * language picker, and routes each choice to the next guided step. Next first checks whether a
 * WebView can be created. If it cannot, the data-policy step is skipped and its consent preference
 * is set directly before going to ConnectionSetupFragment. Picking a different language stores
 * language_id and a matching time_format, then restarts MainActivityTV. The fragment registers as
 * a property change listener on AppUtils in setButtonActions and removes itself in onDestroy.
 */
package app.setup;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;

import app.AppUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class WizardWelcomeFragment extends BaseGuidedStepFragment implements PropertyChangeListener
{
    //~ Methods ----------------------------------------------------------------

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
    {
        // Add next action
        actions.add(new GuidedAction.Builder(getContext()).id(-7).title(getLocalizedString(R.string.next)).description(getLocalizedString(R.string.use_setupwizard)).hasNext(true).build());

        // Add manual setup action
        actions.add(new GuidedAction.Builder(getContext()).id(1000).title(getLocalizedString(R.string.use_app_setup)).description(getLocalizedString(R.string.use_dreamepg)).build());

        // Add import settings action
        actions.add(new GuidedAction.Builder(getContext()).id(1100).title(getLocalizedString(R.string.use_import)).description(getLocalizedString(R.string.import_upload_wizard)).build());

        // Create the language group action
        List<GuidedAction> languagesBundle = new ArrayList<GuidedAction>();

        String[] langArray = null;
        try
        {
            // Labels come from pref_lang_label; if this fragment's resources throw, the AppUtils
            // context's resources are used instead.
            langArray = getResources().getStringArray(R.array.pref_lang_label);
        }
        catch (Exception e)
        {
            try
            {
                langArray = AppUtils.getInstance(getContext()).getContext().getResources().getStringArray(R.array.pref_lang_label);
            }
            catch (Exception e2)
            {
            }
        }

        int i = 0;

        for (String name : langArray)
        {
            // Each sub-action id is 100 plus the label's index, which onSubGuidedActionClicked
            // maps back to a language tag. For example, the third label gets id 102, which is read
            // as "fr".
            languagesBundle.add(new GuidedAction.Builder(getContext()).id(i + 100).title(name).build());
            i++;
        }

        // The group action has no id set, so none of the id branches in onGuidedActionClicked
        // match it.
        actions.add(new GuidedAction.Builder(getContext()).title(getLocalizedString(R.string.language)).description(getLocalizedString(R.string.change_language)).subActions(languagesBundle).build());
    }

    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState)
    {
        // Add welcome title and description
        String title = getLocalizedString(R.string.welcome_tv).replace("\n", " ").replace("TV", "") + "\nfor TVheadend";

        String text = getLocalizedString(R.string.playertv_welcome);

        Guidance guidance = new Guidance(title, text, "", null);

        return guidance;
    }

    @NonNull
    @Override
    public GuidanceStylist onCreateGuidanceStylist()
    {
        return new TypedGuidanceStylist(5);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in setButtonActions, so AppUtils stops holding this fragment
        // once it is destroyed.
        AppUtils.getInstance(getActivity()).removePropertyChangeListener(this);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action)
    {
        FragmentManager fm = getFragmentManager();

        if (action.getId() == -7)
        {
            // The data policy step needs a working WebView
            boolean showDataPolicy = true;

            try
            {
                // A throwaway WebView is built only as a check; any exception marks the
                // data-policy step as unusable.
                new WebView(getActivity());
            }
            catch (Exception e1)
            {
                AppUtils.logException("Exception with WebView", e1);
                // The toast appears only when the exception message mentions "webview"; other
                // failures skip the policy step with only the log entry.
                if (e1.getMessage() != null && e1.getMessage().toLowerCase().contains("webview"))
                    AppUtils.getInstance(getActivity()).showToast(getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getActivity().getString(R.string.webview_issue));

                showDataPolicy = false;
            }

            if (!showDataPolicy)
            {
                // Marks the skipped policy as accepted, under the key chosen by
                // AppUtils.dataPolicyNew.
                if (AppUtils.dataPolicyNew)
                    AppPreferences.init(getActivity()).setBoolean("data_policy_consent", true);
                else
                    AppPreferences.init(getActivity()).setBoolean("data_policy_checked", true);

                GuidedStepSupportFragment.add(fm, new ConnectionSetupFragment(), R.id.lb_guidedstep_host);
            }
            else
                GuidedStepSupportFragment.add(fm, new DataPolicyStepFragment(), R.id.lb_guidedstep_host);
        }
        else if (action.getId() == 1000)
        {
            GuidedStepSupportFragment.add(fm, new ServerSetupFragment(), R.id.lb_guidedstep_host);
        }
        else if (action.getId() == 1100)
        {
            GuidedStepSupportFragment.add(fm, new ImportWizardFragment(), R.id.lb_guidedstep_host);
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action)
    {
        // Ids 100 to 110 are treated as language picks. Any id in that range without a tag below,
        // including 100 itself, maps to "de".
        if (action.getId() >= 100 && action.getId() <= 110)
        {
            long languageId = action.getId() - 100;
            String languageTag = "de";

            if (languageId == 1)
                languageTag = "en";
            else if (languageId == 2)
                languageTag = "fr";
            else if (languageId == 3)
                languageTag = "it";
            else if (languageId == 4)
                languageTag = "pt";
            else if (languageId == 5)
                languageTag = "pl";
            else if (languageId == 6)
                languageTag = "es";
            else if (languageId == 7)
                languageTag = "nl";
            else if (languageId == 8)
                languageTag = "ru";
            else if (languageId == 9)
                languageTag = "sk";

            boolean changed = false;

            // Nothing is written and nothing restarts when the chosen tag equals the stored one,
            // which defaults to "en". For example, picking English on a fresh install changes
            // nothing.
            if (!languageTag.equals(AppPreferences.init(getContext()).getStringWithDefault("language_id", "en")))
            {
                AppPreferences.init(getContext()).setString("language_id", languageTag);
                changed = true;
            }

            if (changed)
            {
                // English gets time_format "1" and every other language gets "0".
                if ("en".equals(languageTag))
                    AppPreferences.init(getContext()).setString("time_format", "1");
                else
                    AppPreferences.init(getContext()).setString("time_format", "0");

                AppUtils.log("Changed language to " + AppPreferences.init(getContext()).getStringWithDefault("language_id", "en"), false, false, false);

                // The activity restarts only after both preferences have been written.
                AppUtils.restartActivity(getActivity(), MainActivityTV.class);
            }
        }

        // The base class supplies the return value whether or not a language was handled.
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0)
    {
       
    }

    @Override
    public void setButtonActions(@NonNull List<GuidedAction> actions)
    {
        super.setButtonActions(actions);

        // Registers this fragment with AppUtils; onDestroy removes it again.
        AppUtils.getInstance(getActivity()).addPropertyChangeListener(this);
    }
}

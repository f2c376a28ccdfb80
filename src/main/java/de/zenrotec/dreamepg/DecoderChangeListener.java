/*
 * Validates a new streaming player choice before the framework saves it, and restarts the settings
 * screen when the player really changes. The five built-in values pass the check. Any other value
 * is treated as an app package name and is rejected with an explanatory dialog if that app is not
 * installed. The readable label used in that message comes from two parallel resource arrays
 * matched by index.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;

import de.zenrotec.dreamepg.SettingsActivity.DecoderPreferenceFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;
import java.util.Objects;

public final class DecoderChangeListener implements Preference.OnPreferenceChangeListener {
   public final DecoderPreferenceFragment fragment;

   public DecoderChangeListener(DecoderPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      AppPreferences preferences = AppPreferences.from(this.fragment.getActivity());
      AppUtils.getInstance(this.fragment.getActivity()).getClass();
      // When nothing is stored, the fallback is EXO in IPTV mode and Internal otherwise, so the
      // comparison below treats an unset preference as that default.
      String defaultPlayer;
      if (AppUtils.isIptv()) {
         defaultPlayer = "EXO";
      } else {
         defaultPlayer = "Internal";
      }

      String currentPlayer = preferences.getStringWithDefault("global_player", defaultPlayer);
      String[] values = this.fragment.getResources().getStringArray(R.array.pref_streaming_value);
      String[] labels = this.fragment.getResources().getStringArray(R.array.pref_streaming_label);
      int count = values.length;
      String label = "";

      // The values and labels arrays must line up by index. If newValue is not found, the label
      // stays empty and the message is formatted with an empty name.
      for(int index = 0; index < count; ++index) {
         if (values[index].equals(newValue)) {
            label = labels[index];
            break;
         }
      }

      // An external player that is not installed cannot be selected
      if (!"Ask".equals(newValue) && !"System".equals(newValue) && !"Internal".equals(newValue) && !"EXO".equals(newValue) && !"SOFTWARE".equals(newValue) && !AppUtils.getInstance(this.fragment.getActivity()).isAppInstalled((String)newValue)) {
         Context context = this.fragment.getActivity();
         if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AppUtils.getInstance(context).getAlertDialogTheme());
            builder.setTitle(R.string.app_not_installed_title);
            builder.setMessage(MessageFormat.format(context.getString(R.string.app_not_installed_msg), label));
            builder.setPositiveButton(R.string.close, null);
            Dialog dialog = builder.create();

            try {
               dialog.show();
            } catch (Exception e) {
            }
         }

         // Returning false rejects the change, so the previously stored player is kept.
         return false;
      }

      if (!currentPlayer.equals(newValue)) {
         Objects.toString(newValue);
         // Starting a fresh instance of the same activity class and finishing this one rebuilds
         // the screen. Picking the already active player skips this restart.
         this.fragment.startActivity(new Intent(this.fragment.getActivity(), this.fragment.getActivity().getClass()));
         this.fragment.getActivity().finish();
      }

      // The summary is refreshed, and returning true lets the framework persist newValue.
      SettingsActivity.updateSummary(preference);
      return true;
   }
}

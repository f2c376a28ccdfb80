/*
 * Confirms deletion of a profile. It removes the profile from the preferences, cancels queued
 * tasks, and clears that profile's rows from the events, movies and timer tables in one database
 * transaction. It then shows a toast naming the profile and, when asked, activates the first
 * remaining profile.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.widget.Toast;

import app.AppUtils;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.format.Database;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ProfileEpgDeleteListener implements DialogInterface.OnClickListener {
   public final ProfileDeleteSelectListener owner;
   /**
    * When true, the first stored profile is activated after the deletion finishes.
    */
   public final boolean reloadProfiles;
   public final int profileId;
   public final String profileName;

   public ProfileEpgDeleteListener(ProfileDeleteSelectListener owner, int profileId, String profileName, boolean reloadProfiles) {
      this.owner = owner;
      this.profileId = profileId;
      this.profileName = profileName;
      this.reloadProfiles = reloadProfiles;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AppPreferences preferences = AppPreferences.from(this.owner.parent.fragment.getActivity());
      int profileId = this.profileId;
      preferences.deleteProfile(profileId);
      ProfileDeleteClickListener parent = this.owner.parent;
      TaskManager.getInstance(parent.fragment.getActivity()).cancelAll();
      Database database = AppUtils.getInstance(parent.fragment.getActivity()).database;
      AppUtils.log("Database delete EPG data for profile " + profileId, false, false, false);
      // The three deletes share one non-exclusive transaction. They commit together at
      // endTransaction because setTransactionSuccessful is called first.
      database.database.beginTransactionNonExclusive();
      database.database.delete("events", Database.buildPidWhereClause(profileId, false, false), null);
      // The movies table is filtered with the third flag set, unlike events and timer, so its
      // where clause differs for the same profile id.
      database.database.delete("movies", Database.buildPidWhereClause(profileId, false, true), null);
      database.database.delete("timer", Database.buildPidWhereClause(profileId, false, false), null);
      database.database.setTransactionSuccessful();
      database.database.endTransaction();
      AppUtils.log("Database delete EPG data finished for profile " + profileId, false, false, false);
      // The toast text joins the localized deleted-profile message and the profile name with a
      // single space.
      Toast toast = Toast.makeText(parent.fragment.getActivity(), parent.fragment.getString(R.string.deleted_profile) + " " + this.profileName, Toast.LENGTH_LONG);

      try {
         toast.show();
      } catch (Exception e) {
      }

      if (this.reloadProfiles) {
         AppPreferences.from(parent.fragment.getActivity()).activateFirstProfile();
      }
   }
}

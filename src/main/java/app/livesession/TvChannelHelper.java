/*
 * Shared state and cleanup for the TV provider channels that ChannelSyncTask builds: a static
 * syncing flag that the task sets while running, the preview-program content URI, and a channel
 * projection read by index. deleteUnusedChannels removes orphaned channels before a sync refills
 * them.
 */
package app.livesession;

import app.AppUtils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import androidx.tvprovider.media.tv.TvContractCompat;

import java.util.ArrayList;

/**
 * Helpers for the TV provider channels and preview programs used for Android TV recommendations.
 */
public final class TvChannelHelper
{

  /**
   * Checked and set by ChannelSyncTask.doInBackground to skip a run while another is active.
   */
  public static boolean syncing = false;

  public static final Uri previewProgramUri = Uri.parse("content://android.media.tv/preview_program");

  /**
   * Column order matters: deleteUnusedChannels reads id, name and display number at indexes 0, 1
   * and 2.
   */
  public static final String[] channelProjection = { //
      "_id", "display_name", //
      "display_number", //
      "browsable" //
  };

  /**
   * The activity argument is ignored; the class keeps no instance state.
   */
  public TvChannelHelper(Activity activity)
  {
  }

  /** Delete provider channels without a display number that are not among the saved channel URIs. */
  public static void deleteUnusedChannels(Activity act, ArrayList<String> usedChannels)
  {
    ArrayList<String> usedChannelIds = new ArrayList<>();
    ArrayList<String> unusedChannelIds = new ArrayList<>();
    for (String entry : usedChannels)
    {
      if (entry.contains("/"))
        usedChannelIds.add(entry.substring(entry.lastIndexOf("/") + 1));
    }

    Cursor cursor = null;
    try
    {
      cursor = act.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, channelProjection, null, null, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast())
      {
        String tvChannelId = cursor.getString(0);
        String tvChannelName = cursor.getString(1);
        String displayNumber = cursor.getString(2);
        // Only channels with a null or empty display number whose id is absent from the saved
        // entries are marked, so numbered channels are never deleted.
        if (!usedChannelIds.contains(tvChannelId) && (displayNumber == null || displayNumber.length() == 0))
        {
          AppUtils.log("Unused ID " + tvChannelId + " Channel Name: " + tvChannelName, false, false, false);
          unusedChannelIds.add(tvChannelId);
        }
        cursor.moveToNext();
      }
    }
    catch (Exception e)
    {
      // A failed query is only logged; ids collected before the failure are still deleted below.
      AppUtils.logError("Exception getNumberofChannels", e);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }

    try
    {
      for (String id : unusedChannelIds)
      {
        int count = act.getContentResolver().delete(Uri.parse(TvContractCompat.Channels.CONTENT_URI + "/" + id), null, null);
        AppUtils.log("Delete id " + id + " result: " + count, false, false, false);
      }
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception deleteOldChannels", e);
    }
  }

}

/*
 * Rebuilds the app's Android TV home-screen preview channels on a background thread: one channel
 * per distinct bouquet, plus an optional HbbTV channel, each refilled with preview programs.
 * doInBackground drives the run. It loads the saved "name=uri" channel entries and prunes provider
 * channels through TvChannelHelper and removeStaleChannels. It then uses findOrCreateChannelUri,
 * deletePreviewPrograms and addHbbtvChannel to refill each channel, and finally stores the new
 * entry set. The static TvChannelHelper.syncing flag stays set for the whole run, so a task
 * started meanwhile returns at once.
 */
package app.livesession;

import app.AppUtils;
import app.WebifConnection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.EventInfo;
import app.epg.Service2;
import app.epg.rows.RowCursorMapper;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelSyncTask extends AsyncTask<String, Void, Boolean>
{
  public final Activity activity;
  /**
   * Only used to reach deleteUnusedChannels, which is static, so no state of this instance is
   * consulted.
   */
  public final TvChannelHelper channelHelper;

  public ChannelSyncTask(TvChannelHelper helper, Activity act)
  {
    this.channelHelper = helper;
    this.activity = act;
  }

  /** Add or update an HbbTV TV channel with its programs. */
  public final void addHbbtvChannel(Uri channelUri, TreeSet<String> tvChannelUris)
  {
    if (channelUri == null)
      return;

    Context ctx = activity;
    // Recorded in the same name=uri form that findOrCreateChannelUri and removeStaleChannels split
    // at '=', with "HbbTV" as the name, so the next sync finds and keeps this channel.
    tvChannelUris.add("HbbTV=" + channelUri.toString());

    // A fresh random uid per call goes into every logo URL, so poster URIs differ from those of
    // the previous sync.
    String uid = UUID.randomUUID().toString();
    long channelId = ContentUris.parseId(channelUri);
    // Old programs are cleared first; without this each sync would add another copy of every
    // entry.
    deletePreviewPrograms(channelId);

    // Store channel logo
    Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.launcher);
    ChannelLogoUtils.storeChannelLogo(ctx, channelId, icon);

    // Add programs for each enabled HbbTV
    ArrayList<EventInfo> hbbtvChannels = new ArrayList<>();
    SQLiteDatabase db = AppUtils.getInstance(ctx).database.database;
    // Only enabled rows become programs, in pos order; the cursor is read fully into a list and
    // closed in finally before any provider insert.
    Cursor query = db.query("hbbtv", null, "enabled = 1", null, null, null, "pos ASC");

    int count = query.getCount();

    try
    {
      for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext())
      {
        EventInfo ei = RowCursorMapper.hbbtvFromCursor(query);
        hbbtvChannels.add(ei);
      }
    }
    finally
    {
      query.close();
    }

    for (EventInfo hbbtv : hbbtvChannels)
    {
      // The poster URL is built from the row's description; imageUrl is never null here, so
      // posterArt is always set.
      String imageUrl = "https://logo-service.example/hbbtv/logo/preview/" + hbbtv.description + "?uid=" + uid;
      AppUtils.log(imageUrl, false, false, false);
      Uri posterArt = imageUrl == null ? null : Uri.parse(imageUrl);

      PreviewProgram previewProgram = new PreviewProgram.Builder() //
          .setChannelId(channelId) //
          .setTitle(hbbtv.name) //
          .setPosterArtUri(posterArt) //
          .setIntentUri(Uri.parse("playertv://" + AppUtils.getInstance(ctx).getIntentHost() + "/hbbtv/" + hbbtv.channelId)) //
          .setInternalProviderId(hbbtv.name) //
          .setContentId(hbbtv.name) //
          .setPosterArtAspectRatio(0) //
          .setType(6) //
          .build();

      ctx.getContentResolver().insert(TvChannelHelper.previewProgramUri, previewProgram.toContentValues());

    }

    // Asked after filling; with no enabled rows the channel stays empty but is still made
    // browsable.
    TvContractCompat.requestChannelBrowsable(ctx, channelId);
  }

  public final void deletePreviewPrograms(long channelId)
  {
    Context context = activity;
    // Delete all existing preview programs for this channel
    Uri uri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId);
    // The per-channel preview-programs URI limits the delete to this channel's programs; the
    // returned count is only logged.
    int count = context.getContentResolver().delete(uri, null, null);
    AppUtils.log("Delete programs for channel " + channelId + " Count: " + count, false, false, false);
  }

  /**
   * Returns the saved URI whose entry name equals bouquetName, or else inserts a new preview
   * channel and returns the provider's URI; any exception yields null, which callers treat as
   * "skip".
   */
  public final Uri findOrCreateChannelUri(String inputId, String bouquetName, ArrayList<String> appChannels)
  {
    Context ctx = activity;
    Uri channelUri = null;
    try
    {
      // Find existing channel or create new one
      for (int i = 0; i < appChannels.size(); i++)
      {
        if (appChannels.get(i).substring(0, appChannels.get(i).indexOf("=")).equals(bouquetName))
        {
          channelUri = Uri.parse(appChannels.get(i).substring(appChannels.get(i).indexOf("=") + 1));
          break;
        }
      }

      if (channelUri == null)
      {
        AppUtils.log("Recommendations: No channel uri found for " + bouquetName, false, false, false);
        Channel channel = new Channel.Builder() //
            .setDisplayName(bouquetName) //
            .setType("TYPE_PREVIEW") //
            .setInputId(inputId) //
            .setAppLinkIntentUri(Uri.parse("playertv://" + AppUtils.getInstance(ctx).getIntentHost() + "/startapp")) //
            .setInternalProviderId(bouquetName) //
            .build();

        // insert returns the new row's URI, whose last segment is the id that ContentUris.parseId
        // reads later.
        channelUri = ctx.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
      }

      return channelUri;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** Remove channels that no longer exist in the bouquet list. */
  public final void removeStaleChannels(List<Bouquet> bouquets, ArrayList<String> appChannels)
  {
    Context ctx = activity;
    // Defaults to true only when language_id, itself defaulting to "de", equals "de";
    // doInBackground computes the same value.
    boolean hbbtvRecommendations = AppPreferences.init(ctx).getBoolean2("hbbtv_recommendations", AppPreferences.init(ctx).getStringWithDefault("language_id", "de").equals("de"));

    for (int i = 0; i < appChannels.size(); i++)
    {
      String pair = appChannels.get(i);
      String channelName = pair.substring(0, pair.indexOf("="));
      boolean channelFound = false;

      for (Bouquet bouquet : bouquets)
      {
        if (bouquet.bouquetName.equals(channelName))
        {
          channelFound = true;
          break;
        }
      }

      // Check if this is a valid channel to keep
      boolean keepChannel = channelFound || ("HbbTV".equalsIgnoreCase(channelName) && hbbtvRecommendations);

      // An entry survives if some bouquet has exactly its name, or if it is the HbbTV entry (any
      // case) while HbbTV recommendations are on.
      if (!keepChannel)
      {
        // Delete the channel that no longer exists
        AppUtils.log("Recommendations: Removing channel: " + channelName + "/" + appChannels.get(i).substring(0, appChannels.get(i).indexOf("=")), false, false, false);

        try
        {
          // Deletes by the URI after the first '='; failures are swallowed so the loop goes on
          // with the remaining entries.
          ctx.getContentResolver().delete(Uri.parse(appChannels.get(i).substring(appChannels.get(i).indexOf("=") + 1)), null, null);
        }
        catch (Exception e)
        {
          // Error deleting channel
        }
      }
    }
  }

  @Override
  public final Boolean doInBackground(String... args)
  {
    // Preview channels need API 26; these early returns come before the flag is set, so nothing
    // needs resetting.
    if (TvChannelHelper.syncing || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      return null;

    Activity ctx = activity;
    if (!AppUtils.getInstance(ctx).supportsRecommendations())
      return null;

    // Set only after every early return; the finally block clears it so a run that throws does not
    // block later ones.
    TvChannelHelper.syncing = true;

    // One uid per run is shared by all picon URLs of this sync.
    String uid = UUID.randomUUID().toString();
    try
    {
      List<Bouquet> bouquets = AppUtils.getInstance(ctx).getBouquets();
      String activityName = MainActivityTV.class.getName();
      String inputId = TvContractCompat.buildInputId(new ComponentName(ctx, activityName));

      // Restore saved channel URIs
      AppPreferences prefs = AppPreferences.init(ctx);
      ArrayList<String> appChannels = new ArrayList<>();
      // Read under the profile-specific key; a missing set leaves the list empty, so every bouquet
      // gets a newly inserted channel.
      String key = prefs.profileKey("tv_channel_uris");
      Set<String> set = prefs.getPrefs().getStringSet(key, null);
      if (set != null)
        appChannels.addAll(set);

      for (String ch : appChannels)
      {
        AppUtils.log("Channel URI: " + ch, false, false, false);
      }

      // Removes provider channels without a display number that no saved entry points to, before
      // bouquet-based pruning.
      channelHelper.deleteUnusedChannels(ctx, appChannels);

      // Collects only the channels handled in this run and replaces the saved set at the end;
      // being a TreeSet, it stays sorted and free of duplicates.
      TreeSet<String> tvChannelUris = new TreeSet<>();
      // Remove channels that no longer exist
      removeStaleChannels(bouquets, appChannels);

      // Add/update channels from bouquets
      ArrayList<String> bouquetUris = new ArrayList<>();
      for (Bouquet bouquet : bouquets)
      {
        // A bouquet repeating an earlier bouquetId is skipped, so one channel is built per id.
        if (bouquetUris.contains(bouquet.bouquetId))
          continue;

        bouquetUris.add(bouquet.bouquetId);
        Uri channelUri = findOrCreateChannelUri(inputId, bouquet.bouquetName, appChannels);
        // A failed lookup or insert skips the bouquet and leaves it out of the saved set.
        if (channelUri == null)
          continue;

        tvChannelUris.add(bouquet.bouquetName + "=" + channelUri.toString());

        long channelId = ContentUris.parseId(channelUri);
        deletePreviewPrograms(channelId);

        Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.launcher);
        ChannelLogoUtils.storeChannelLogo(ctx, channelId, icon);

        // Add preview programs for each service
        boolean usePicon = AppPreferences.init(ctx).getBoolean2("check_usepicons", true);
        boolean recommendations = AppPreferences.init(ctx).getBoolean2("recommendations", true);

        // With recommendations off, the channel keeps its logo but gets no programs, and continue
        // also skips requestChannelBrowsable.
        if (!recommendations)
          continue;

        bouquet.getServices();
        // getServices runs before the copy; the loop iterates the copy, so later changes to the
        // bouquet's list cannot disturb it.
        CopyOnWriteArrayList<Service2> services = new CopyOnWriteArrayList<>(bouquet.selectableServices);
        for (Service2 service : services)
        {
          String imageUrl = null;
          if (usePicon)
          {
            // Posters come from the app's local server with the URL-encoded service reference;
            // with usePicon off, imageUrl stays null, posterArt is null and the aspect ratio below
            // switches from 0 to 4.
            imageUrl = "http://127.0.0.1:" + AppUtils.getLocalServerPort(ctx) + "/picon?sref=" + WebifConnection.urlEncode(service.getServiceRef()) + "&uid=" + uid;
          }
          AppUtils.log(imageUrl, false, false, false);
          Uri posterArt = imageUrl == null ? null : Uri.parse(imageUrl);

          PreviewProgram previewProgram = new PreviewProgram.Builder() //
              .setChannelId(channelId) //
              .setTitle(service.name) //
              .setPosterArtUri(posterArt) //
              .setIntentUri(Uri.parse("playertv://" + AppUtils.getInstance(ctx).getIntentHost() + "/play/" + service.getServiceRef()))//
              .setInternalProviderId(bouquet.bouquetName) //
              .setContentId(bouquet.bouquetName + service.name) //
              .setPosterArtAspectRatio(imageUrl != null ? 0 : 4) //
              .setType(6)//
              .build();
          ctx.getContentResolver().insert(TvChannelHelper.previewProgramUri, previewProgram.toContentValues());
        }

        TvContractCompat.requestChannelBrowsable(ctx, channelId);
      }

      // Handle HbbTV channels
      boolean hbbtvRecommendations = AppPreferences.init(ctx).getBoolean2("hbbtv_recommendations", AppPreferences.init(ctx).getStringWithDefault("language_id", "de").equals("de"));
      if (hbbtvRecommendations)
      {
        Uri hbbtvChannelUri = findOrCreateChannelUri(inputId, "HbbTV", appChannels);
        addHbbtvChannel(hbbtvChannelUri, tvChannelUris);
      }

      // Save updated URIs
      AppUtils.log("Recommendations: Saving uris: " + tvChannelUris.toString(), false, false, false);
      // The saved set now holds only this run's entries; channels dropped above are no longer
      // remembered.
      AppPreferences.getInstance().setStringSet("tv_channel_uris", tvChannelUris);
      AppUtils.log("Recommendations updated", false, false, false);
    }
    finally
    {
      TvChannelHelper.syncing = false;
    }

    // The result is always null and onPostExecute does nothing, so the task reports no outcome.
    return null;
  }

  @Override
  public final void onPostExecute(Boolean result)
  {
  }

}

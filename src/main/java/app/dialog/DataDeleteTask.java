/*
 * Runs the deletions chosen by nine independent flags on a background thread, then dismisses the
 * progress dialog on the UI thread. Steps run in a fixed order: picons, EPG, movies, timers,
 * covers, search history, bouquets and services, provider, then locations and settings. The
 * movies, search history and provider tables are emptied directly through the underlying SQLite
 * database inside a transaction. Other steps go through Database helpers.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.AppUtils;
import app.format.Database;

public class DataDeleteTask extends AsyncTask
{
  public final DataDeleteDialog dialog;

  public final Activity         activity;

  public final DialogInterface  progressDialog;

  public final boolean          deletePicons;
  /**
   * When true, EPG data is deleted; nothing is fetched.
   */
  public final boolean          updateEpg;
  public final boolean          deleteMovies;
  public final boolean          resetTimers;
  /**
   * Despite its name, this flag triggers clearCovers.
   */
  public final boolean          deleteTags;
  public final boolean          deleteSearchHistory;
  /**
   * Despite its name, this flag triggers clearBouquetsAndServices.
   */
  public final boolean          deleteSearchTags;
  public final boolean          deleteProvider;
  /**
   * Clears stored locations and then calls applySettings(null).
   */
  public final boolean          deleteSettings;

  /**
   * Parameter order differs from field order (updateEpg, deleteMovies, deletePicons come first),
   * so callers must pass the flags in exactly this order.
   */
  public DataDeleteTask(Activity activity, DataDeleteDialog dialog, ProgressDialog progressDialog, boolean updateEpg, boolean deleteMovies, boolean deletePicons, boolean resetTimers, boolean deleteTags, boolean deleteSearchHistory, boolean deleteSearchTags, boolean deleteProvider, boolean deleteSettings)
  {
    this.dialog = dialog;
    this.activity = activity;
    this.progressDialog = progressDialog;
    this.updateEpg = updateEpg;
    this.deleteMovies = deleteMovies;
    this.deletePicons = deletePicons;
    this.resetTimers = resetTimers;
    this.deleteTags = deleteTags;
    this.deleteSearchHistory = deleteSearchHistory;
    this.deleteSearchTags = deleteSearchTags;
    this.deleteProvider = deleteProvider;
    this.deleteSettings = deleteSettings; 
  }

  @Override
  public Object doInBackground(Object... params)
  {
    if (deletePicons)
    {
      // Picon files are removed before the caches are cleared.
      AppUtils.getInstance(activity).deleteAllPicons();
      AppUtils.getInstance(activity).clearPiconCaches();
    }
    
    if (updateEpg)
      AppUtils.getInstance(activity).database.deleteEpgData();

    if (deleteMovies)
    {
      Database database = AppUtils.getInstance(activity).database;
      // A null where-clause deletes every row, and setTransactionSuccessful must come before
      // endTransaction or the delete is rolled back.
      database.database.beginTransactionNonExclusive();
      database.database.delete("movies", null, null);
      database.database.setTransactionSuccessful();
      database.database.endTransaction();
    }

    if (resetTimers)
      AppUtils.getInstance(activity).database.clearTimers();

    if (deleteTags)
      AppUtils.getInstance(activity).database.clearCovers();

    if (deleteSearchHistory)
    {
      Database database = AppUtils.getInstance(activity).database;
      database.database.beginTransactionNonExclusive();
      database.database.delete("searchhistory", null, null);
      database.database.setTransactionSuccessful();
      database.database.endTransaction();
    }

    if (deleteSearchTags)
      AppUtils.getInstance(activity).database.clearBouquetsAndServices();
    
    if (deleteProvider)
    {
      Database database = AppUtils.getInstance(activity).database;
      database.database.beginTransactionNonExclusive();
      database.database.delete("provider", null, null);
      // Both provider tables are cleared in one transaction, so they commit together.
      database.database.delete("provider_services", null, null);
      database.database.setTransactionSuccessful();
      database.database.endTransaction();
    }
    
    if (deleteSettings)
    {
      AppUtils.getInstance(activity).database.clearLocations();
      AppUtils.getInstance(activity).applySettings(null);
    }

    // The result is unused; onPostExecute ignores it.
    return null;
  }

  @Override
  public void onPostExecute(Object isConnected)
  {
    // Any exception from dismiss is swallowed, so a finished task cannot crash after the dialog is
    // gone.
    try
    {
      progressDialog.dismiss();
    }
    catch (Exception e)
    {
    }
  }
}

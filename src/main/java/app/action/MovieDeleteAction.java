/*
 * Completes a movie move. When skipped, the movie's row is removed from the local movies table,
 * listeners receive MOVIE_DELETED and a toast confirms the move. Unless a movie or data update is
 * running, a link task and a trash recordings update are then queued. When not skipped, an error
 * dialog shows the detail text.
 */
package app.action;

import android.app.Activity;
import android.widget.Toast;

import app.AppUtils;
import app.format.Database;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class MovieDeleteAction extends Action2 {
	public final String mServiceRef;
	public final String mMovieName;
	public final boolean mShortToast;

	public MovieDeleteAction(final String name, String serviceRef, String title, boolean shortToast) {
		super(name, 3);
		mServiceRef = serviceRef;
		mMovieName = title;
		mShortToast = shortToast;
	}

	@Override
	public final void execute(final Activity activity) {
		if (isSkipped()) {
			// Remove the moved movie from the local movie table
			Database database = AppUtils.getInstance(activity).database;
			if (mServiceRef != null) {
				// The service reference is quote-escaped before it goes into the SQL filter, and
				// the database's own service filter is appended to the clause.
				String where = "servicereffile IN(\"" + Database.escapeQuotes(mServiceRef) + "\") "
						+ database.getServiceFilter(true);
				database.database.beginTransactionNonExclusive();
				try {
					database.database.delete("movies", where, null);
				} catch (Exception e) {
					AppUtils.log(e.getMessage(), false, false, false);
				}
				// The transaction is marked successful even when the delete threw, so a failed
				// delete is only logged and the transaction still ends normally.
				database.database.setTransactionSuccessful();
				database.database.endTransaction();
			}

			AppUtils.getInstance(activity).fireEvent(null, "MOVIE_DELETED");
			showToast(activity, activity.getString(R.string.movie_moved) + ": " + mMovieName, mShortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

			if (!AppUtils.getInstance(activity).movieUpdateRunning && !AppUtils.getInstance(activity).dataUpdateRunning) {
				TaskManager
						.getInstance(activity)
						.addTask(new MovieLinkAction("Movie Link " + mMovieName, true, mMovieName));
				TaskManager
						.getInstance(activity)
						.addTask(new RecordingsUpdateAction("Movie Update Trash", 5, AppUtils
								.getInstance(activity)
								.getTrashPath(), false));
			}
		} else {
			AppUtils.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.move_couldnot_moved), detail, true);
		}
	}

	public final String getServiceRef() {
		return mServiceRef;
	}
}

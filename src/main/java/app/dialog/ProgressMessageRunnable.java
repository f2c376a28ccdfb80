/*
 * Sets a PiconProgressDialog's message on the UI thread, with the action code picking the text.
 * Actions 0 and 2 show the picon header with WebifConnection's current picon directory and found
 * count, 1 shows the cover text, 3 the groups text, and any other value the locations text.
 */
package app.dialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.WebifConnection;

public final class ProgressMessageRunnable implements Runnable {
    public final int action;
    public final PiconProgressDialog dialog;

    public ProgressMessageRunnable(PiconProgressDialog owner, int action) {
        this.action = action;
        this.dialog = owner;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // The static directory and count are read when the runnable runs, not when it is
                // posted; with a count of 42 the last line is the picons_found text followed by "
                // 42".
                dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_picons) + "\n" + WebifConnection.currentPiconDir + "\n" + dialog.getContext().getResources().getString(R.string.picons_found) + " " + WebifConnection.piconCount);
                break;

            case 1:
                dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_cover));
                break;

            case 2:
                dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_picons) + "\n" + WebifConnection.currentPiconDir + "\n" + dialog.getContext().getResources().getString(R.string.picons_found) + " " + WebifConnection.piconCount);
                break;

            case 3:
                dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_groups));
                break;

            default:
                dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_locations));
                break;
        }
    }
}

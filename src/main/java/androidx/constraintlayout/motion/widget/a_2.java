/*
 * Shared Runnable the shrinker pulled out of the app (not part of the constraint layout library);
 * the kind selects the step: 14 sends a key to the HbbTV page, 15 hands a fetched HbbTV page to
 * the UI thread and 16 shows it, 20 asks for the e-mail address of a support request.
 */
package androidx.constraintlayout.motion.widget;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.ContactAgainTask;
import app.action.ContactDialogListener;
import app.connection.HbbtvController;
import app.connection.PageFetchTask;

import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * The kind fixed at construction decides the branch run takes. Owner and payload are cast to the
 * types that branch expects, so a mismatched pair throws ClassCastException when run.
 */
public final class a_2 implements Runnable {
    public final Object owner;
    public final Object payload;
    public final int kind;

    public a_2(Object owner, Object payload, int kind) {
        this.owner = owner;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14: {
                HbbtvController controller = (HbbtvController) owner;
                // payload's string form becomes the keyCode literal of a script that builds a
                // keydown event and dispatches it on the page document; the null callback discards
                // the result.
                controller.webView.evaluateJavascript("(function(){var e=document.createEvent('Event');e.initEvent('keydown',true,true);e.keyCode="
                        + payload + ";e.which=e.keyCode;document.dispatchEvent(e);})();", null);
                return;
            }
            case 15: {
                HbbtvController controller = (HbbtvController) owner;
                // WebView methods belong on the UI thread, so this repackages the same owner and
                // payload as kind 16 and posts it through runOnUiThread.
                controller.activity.runOnUiThread(new a_2(controller, payload, 16));
                return;
            }
            case 16: {
                HbbtvController controller = (HbbtvController) owner;
                PageFetchTask data = (PageFetchTask) payload;
                try {
                    // The fetched request's URL serves as the base, so relative links resolve
                    // against it. A pageTitle without text/html loads as application/xhtml+xml,
                    // and controller.url is the history URL. Any exception is only logged.
                    controller.webView.loadDataWithBaseURL(data.fetchResult.request().url().toString(), data.pageContent,
                            !data.pageTitle.toLowerCase().contains("text/html") ? "application/xhtml+xml" : "text/html", null, controller.url);
                } catch (Exception e) {
                    AppUtils.logError("Error in openBrowser", e);
                }
                return;
            }
            // Any kind other than 14 to 16 builds the support contact dialog. Owner must be an
            // Activity and payload a ContactAgainTask, which goes with the input field to the OK
            // listener.
            default: {
                Activity activity = (Activity) owner;
                EditText input = new EditText(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme());
                builder.setTitle(R.string.contact_support_title_dialog);
                builder.setView(input);
                builder.setPositiveButton(R.string.ok, new ContactDialogListener(input, activity, (ContactAgainTask) payload));
                builder.setNegativeButton(R.string.cancel, null);
                // show can throw when the activity's window is gone; the failure is swallowed and
                // no dialog appears.
                try {
                    builder.create().show();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }
}

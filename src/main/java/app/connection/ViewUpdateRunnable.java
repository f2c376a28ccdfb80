/*
 * Applies one change to a web view, chosen by a code: 0 makes it visible, and any other value
 * requests focus for it.
 */
package app.connection;

import android.view.View;
import android.webkit.WebView;

public final class ViewUpdateRunnable implements Runnable {
   public final int action;
   public final WebView view;

   public ViewUpdateRunnable(WebView v, int event) {
      action = event;
      this.view = v;
   }

   public final void run() {
      switch (action) {
         case 0:
            view.setVisibility(View.VISIBLE);
            return;
         default:
            view.requestFocus();

      }
   }
}

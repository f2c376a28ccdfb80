/*
 * Drives the web view of an HbbtvController. When a page starts and notifications are off, three
 * scripts run; when a page finishes, five more run. Each result goes to a ScriptResultCallback
 * tagged with a code from 0 to 7. After the finish scripts are queued, the view is made visible
 * and focused on the UI thread. Link navigation always returns true: each requested URL is fetched
 * by a PageFetchTask on the app's executor and then handed to a ContentOpener.
 */
package app.connection;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.backup.ImportExporter;
import app.AppUtils;

import java.util.Objects;

public final class WebPageClient extends WebViewClient {
   /**
    * The controller that supplies the web view, the hosting activity and the notification flag.
    */
   public final HbbtvController host;

   public WebPageClient(HbbtvController f) {
      super();

      host = f;
   }

   @Override
   public final void onPageCommitVisible(WebView view, String url) {
      super.onPageCommitVisible(view, url);
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Scripts run in the host's web view, while the visibility and focus steps act on the view
      // passed in.
      var webView = host.webView;
      // Each script text is stored encoded and decoded by ImportExporter.decode just before use.
      String script1 = ImportExporter.decode("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5dr9JPkfEzrrNaAlgMSl7ED0XQX8jvHi3CIOl8CyFxh3InmevgHC86gnPRqQWDFndWvCAC/dLO3TSARFTBtw/nTv08JG0zDNDc8ZWubi0U2blnumrQ8MOpF9ngappe6dK");
      String script2 = ImportExporter.decode("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJciUdZTdquV+cK9Sy/amZV1T009i7wg7nRkSYKAVhb5B6mKCAKPF5oYcsFIgCo7JoFG7XOCdR2SSoXG+Kyzu7zERU=");
      String script3 = ImportExporter.decode("K4tMUAsvX3ASK2mc+5w4c+inLGbdCRXGwn03Hm+XP77S1qUXB0IBoyOo1KbsQkQAug0DtghY58/4HYD17PX52w==");
      String script4 = ImportExporter.decode("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJcid6CJw+h4R3fJZ6r6KJTcpgXf6rZOCawrHDYgEyBiZoGfr9Xo4KDFKRfmd6wJJO2YLFa8X9fVhT1NglInQ1cnXQ=");
      String script5 = ImportExporter.decode("/Ad0uzgh3BzNCLcPwLk+N7jhi7HEISf1OgkiDpj5pHmDg7v7nsnr8aHdmU/f5lWD2OANj0rlici+V9wVT2JmBS5akGOmnQITFkEH3UzY0Zpue04jDH2cIbdTsFkuDXTIFjKgQ/ndWnibtwFw1QUnYg==");
      // evaluateJavascript is asynchronous, so callbacks 3 to 7 may fire after this method
      // returns. Their distinct codes tell each callback which script it answers.
      webView.evaluateJavascript(script1, new ScriptResultCallback(host, 3));
      webView.evaluateJavascript(script2, new ScriptResultCallback(host, 4));
      webView.evaluateJavascript(script3, new ScriptResultCallback(host, 5));
      webView.evaluateJavascript(script4, new ScriptResultCallback(host, 6));
      webView.evaluateJavascript(script5, new ScriptResultCallback(host, 7));
      // Both view updates are posted to the UI thread in this order, so the view becomes visible
      // before it requests focus.
      host.activity.runOnUiThread(new ViewUpdateRunnable(view, 0));

      host.activity.runOnUiThread(new ViewUpdateRunnable(view, 1));
   }

   @Override
   public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
      super.onPageStarted(webview, url, favicon);
      Objects.toString(favicon);
      var webView2 = host.webView;
      // These scripts run only while the host's showNotifications is false, and their results go
      // to callbacks 0 to 2.
      if (!host.showNotifications) {
         String script1 = ImportExporter.decode("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTZD4DR3Nq3trlPCYa9sxzLJgE7R+EaKDKqxPDYUeGZcPmA9wDhCbpKxFzFdNxuaJL19db7ZIpO2eQcf4fsY7NyzmalC6pYmZXB9Fxq7l3pvQgFuTyAKh77XgQhZ6p50lKWJKiNlLPan5pgJsc5nhmbKSQg4PoIZOjuAT2tqLrzRHs00yPoC8AHdf/oPIdFDAH");
         String script2 = ImportExporter.decode("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJcickZy8kaX2ZLrbR0yV9d6NU09i7wg7nRkSYKAVhb5B6mKCAKPF5oYcsFIgCo7JoFG7XOCdR2SSoXG+Kyzu7zERU=");
         String script3 = ImportExporter.decode("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJcid/Ny1BVIcpy3qttujrOmf3NJzRIlHqPU9fiMl9yI1O6eEZuVTWTSAmrfPw26t4QG9pja+tWDWE2aRqyhvL1QSQ=");
         webView2.evaluateJavascript(script1, new ScriptResultCallback(host, 0));
         webView2.evaluateJavascript(script2, new ScriptResultCallback(host, 1));
         webView2.evaluateJavascript(script3, new ScriptResultCallback(host, 2));
      }
   }

   @Override
   public final void onScaleChanged(WebView v, float oldScale, float newScale) {
      super.onScaleChanged(v, oldScale, newScale);
   }

   @Override
   public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {

      // Only key-down events reach the key-code switches below.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
         int keyCode = event.getKeyCode();
         // digit keys, D-pad keys and color keys are skipped
         switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
               break;
            default:
               switch (keyCode) {
                  case KeyEvent.KEYCODE_DPAD_UP:
                  case KeyEvent.KEYCODE_DPAD_DOWN:
                  case KeyEvent.KEYCODE_DPAD_LEFT:
                  case KeyEvent.KEYCODE_DPAD_RIGHT:
                     break;
                  default:
                     switch (keyCode) {
                        case KeyEvent.KEYCODE_PROG_RED:
                        case KeyEvent.KEYCODE_PROG_GREEN:
                        case KeyEvent.KEYCODE_PROG_YELLOW:
                        case KeyEvent.KEYCODE_PROG_BLUE:
                           break;
                        default:
                           event.getAction();
                           event.getKeyCode();
                           break;
                     }
                     break;
               }
               break;
         }
      }
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String uri) {
      // Any exception while setting up or starting the fetch is caught. The method still returns
      // true, so the web view never loads the URL itself.
      try {
         var fetchTask = new PageFetchTask();

         fetchTask.url = uri;

         // The ContentOpener gets this client, the task and code 0. It is set before the task
         // starts, so it is in place when the task finishes.
         fetchTask.onFinished = new ContentOpener(this, fetchTask, 0);

         // The task runs on AppUtils executor 0 and is started with an empty argument array.
         var executor = AppUtils.getInstance(host.activity).getExecutor(0);

         fetchTask.executeOnExecutor(executor, new Void[0]);
      } catch (Exception e) {
      }
      return true;
   }
}

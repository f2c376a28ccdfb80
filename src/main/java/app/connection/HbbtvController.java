/*
 * Shows an interactive web page over the player and routes remote-control keys to it. start stores
 * the views and event data and asks for consent if the consent preference is unset; otherwise
 * configureWebView sets up the WebView and fetches the page URL in the background. onKey forwards
 * keys to the page through sendKeyToPage. It also tracks repeated back and up presses in shared
 * counters, and shows or hides a six-button colour overlay whose selection updateColorButtons
 * paints. Back presses that pile up, or one long back press, lead to confirmClose. That may ask
 * first; close then empties the WebView and calls the stored callback.
 */
package app.connection;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.AppUtils;
import app.StringUtils;
import app.epg.EventInfo;
import app.parser.LogParser;
import app.player.DialogHelper;
import app.player.PlayerActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class HbbtvController {
   /**
    * Set by start and used by the instance methods that follow, so start must run first.
    */
   public Activity activity;
   public WebView webView;
   public String url;
   public View overlay;

   public String script = "";
   /**
    * Time of the last back key-down, read on key-up to detect a long press; 0 means none pending.
    */
   public long lastBackTime = 0;
   /**
    * Reset on every key-up, so only three up key-downs with no key-up between them, as from a held
    * key repeating, open the overlay.
    */
   public int upCount = 0;
   /**
    * backCount is cleared on every key-up but exitCount is not, so exitCount counts separate back
    * presses while backCount counts repeats within one hold; either passing 2 asks to close.
    */
   public int backCount = 0;
   public int exitCount = 0;
   public boolean showNotifications;
   public boolean showExperimental;

   public Refreshable callback;
   /**
    * Static, so the usage hint appears once per process rather than once per controller.
    */
   public static boolean hintShown = false;
   /**
    * Set when the close question is shown; nothing in this class clears it, so later close
    * requests on this instance close without asking.
    */
   public boolean closeAskShown = false;

   public boolean overlayVisible = false;
   /**
    * Index of the highlighted overlay button, 0 to 5: red, green, yellow, blue, then the two black
    * buttons.
    */
   public int selectedButton = 0;

   /**
    * Passes the script on unless it is null or reads "null" after trimming, e.g. " null " is
    * dropped.
    */
   public static void evaluateScript(String script) {
      if (script != null && !script.trim().equals("null")) {
         LogParser.parse(script);
      }
   }

   public void confirmClose() {
      // Asks first when the ask_close_hbbtv preference is on (default true) and the question
      // hasn't been shown yet; otherwise closes straight away.
      if (AppPreferences.init(activity).getBoolean2("ask_close_hbbtv", true) && !closeAskShown) {
         closeAskShown = true;

         DialogHelper.showDialog(activity, activity.getString(R.string.close), activity.getString(R.string.ask_close_hbbtv_question), activity.getString(R.string.ok), activity.getString(R.string.cancel), null, false, false, new ActionDialogCallback(this, 2));
      } else {
         close();
      }
   }

   public void close() {
      // Clears the cache, loads a blank page and drops history so nothing of the old page stays,
      // then lets the callback refresh; callback is null until start sets it.
      webView.clearCache(true);
      webView.loadUrl("about:blank");
      webView.clearHistory();
      callback.refresh();
   }

   /**
    * Returns true when the key is consumed here and false to let the caller handle it. Digit and
    * colour keys always go to the page, but they are consumed only while the overlay is showing,
    * which they also hide.
    */
   @SuppressWarnings("MagicNumber")
   public boolean onKey(KeyEvent event) {

      event.getKeyCode();

      if (event.getAction() == KeyEvent.ACTION_DOWN) {
         if (PlayerActivity.isBackKey(event.getKeyCode())) {
            lastBackTime = StringUtils.now();
            backCount++;
            exitCount++;

            // A back press while the overlay is up only hides it and is consumed; the counters
            // have already been raised.
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }

            // The first and second back presses go to the page. The third, e.g. exitCount reaching
            // 3 after three press-and-release cycles with no other key between, resets the
            // counters and asks to close.
            if ((backCount <= 2) && (exitCount <= 2)) {
               sendKeyToPage("window.VK_BACK");
            } else {
               backCount = 0;
               exitCount = 0;
               lastBackTime = 0;

               confirmClose();
            }

            return true;
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && !overlayVisible) {
            // The up key is never consumed, so the caller still sees it while the count builds.
            upCount++;

            if (upCount > 2) {
               upCount = 0;
               overlay.setVisibility(View.VISIBLE);
               overlay.bringToFront();
               overlay.requestFocus();
               selectedButton = 0;
               updateColorButtons();

               overlayVisible = true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && overlayVisible) {
            // Left and right move the selection within 0 to 5 and stop at the ends.
            if (selectedButton > 0) {
               selectedButton--;
            }

            updateColorButtons();
            return true;
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && overlayVisible) {
            if (selectedButton < 5) {
               selectedButton++;
            }

            updateColorButtons();
            return true;
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
            sendKeyToPage("window.VK_0");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
            sendKeyToPage("window.VK_1");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
            sendKeyToPage("window.VK_2");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
            sendKeyToPage("window.VK_3");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
            sendKeyToPage("window.VK_4");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
            sendKeyToPage("window.VK_5");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
            sendKeyToPage("window.VK_6");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
            sendKeyToPage("window.VK_7");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
            sendKeyToPage("window.VK_8");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
            sendKeyToPage("window.VK_9");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW) {
            sendKeyToPage("window.VK_YELLOW");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }

         } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED) {
            sendKeyToPage("window.VK_RED");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }

         } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE) {
            sendKeyToPage("window.VK_BLUE");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }

         } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN) {
            sendKeyToPage("window.VK_GREEN");
            if (overlayVisible) {
               overlayVisible = false;
               overlay.setVisibility(View.GONE);
               return true;
            }
         } else {
            // Unhandled keys are swallowed while the overlay is up; otherwise they break any back
            // or up sequence by clearing the counters.
            if (overlayVisible) {
               return true;
            }
            upCount = 0;
            backCount = 0;
            exitCount = 0;
         }
      } else if (event.getAction() == KeyEvent.ACTION_UP) {
         // Key-up ends any repeat run, so these counters restart; exitCount survives so separate
         // back presses still add up.
         upCount = 0;
         backCount = 0;

         if (PlayerActivity.isBackKey(event.getKeyCode())) {
            // A back key held until the difference divided by 1000 exceeds 2 asks to close.
            // Integer division means 2999 gives 2 and passes, while 3000 gives 3 and triggers.
            if (lastBackTime != 0) {
               long dif = StringUtils.now() - lastBackTime;

               if (dif / 1000 > 2) {
                  backCount = 0;
                  exitCount = 0;
                  lastBackTime = 0;

                  confirmClose();
               }
            }
         }

         // Cleared after every key-up so the long-press check only measures the latest back press.
         lastBackTime = 0;

         // Select confirms the highlighted overlay button. Indices 0 to 3 send the colour keys and
         // 4 and 5 send the literal strings "48" and "49". The overlay then closes and the
         // selection resets to red.
         if (PlayerActivity.isSelectKey(event.getKeyCode())) {
            if (overlayVisible) {
               if (selectedButton == 0) {
                  sendKeyToPage("window.VK_RED");
               } else if (selectedButton == 1) {
                  sendKeyToPage("window.VK_GREEN");
               } else if (selectedButton == 2) {
                  sendKeyToPage("window.VK_YELLOW");
               } else if (selectedButton == 3) {
                  sendKeyToPage("window.VK_BLUE");
               } else if (selectedButton == 4) {
                  sendKeyToPage("48");
               } else if (selectedButton == 5) {
                  sendKeyToPage("49");
               }

               overlayVisible = false;
               overlay.setVisibility(View.GONE);

               selectedButton = 0;
               updateColorButtons();
               return true;
            }
         }

         // While the overlay is up, every other key-up is consumed too.
         if (overlayVisible) {
            return true;
         }
      }

      return false;
   }

   /**
    * Uses the event's reference as the page URL and its recurring and active flags as the
    * notification and experimental switches. Without stored consent a yes/no dialog is shown and
    * configureWebView is not called here; with consent it runs at once.
    */
   @SuppressWarnings("MagicNumber")
   public void start(Refreshable callback, EventInfo e, Activity activity, WebView webView, final View overlay) {

      this.callback = callback;
      this.activity = activity;
      this.webView = webView;
      this.overlay = overlay;

      url = e.reference;
      showNotifications = e.recurring;
      showExperimental = e.active;

      // Show consent
      AppPreferences preferences = AppPreferences.init(activity);
      if (!preferences.getBoolean2("hbbtv_consent", false)) {
         DialogHelper.showWithOptionalButtons(activity, R.string.hbbtv_consent_title, R.string.hbbtv_consent_msg, R.string.yes, R.string.no, null, new android.support.v4.media.m_2(this, activity, 25));
      } else {
         configureWebView();
      }
   }

   public void configureWebView() {

      // The experimental hint shows on every start with that flag, the general hint only once per
      // process.
      if (showExperimental) {
         AppUtils.getInstance(activity).showMessage(activity, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, activity.getString(R.string.hbbtv_exp_hint));
      }

      // Show hint only once
      if (!hintShown) {
         hintShown = true;
         AppUtils.getInstance(activity).showMessage(activity, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, activity.getString(R.string.hbbtv_hint));
      }

      // Configure and start web view
      overlay.setVisibility(View.GONE);
      // File access and file-URL cross access stay off while content access, storage, popups and
      // media without a user gesture are allowed.
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setAllowContentAccess(true);
      settings.setAllowFileAccess(false);
      settings.setAllowFileAccessFromFileURLs(false);
      settings.setAllowUniversalAccessFromFileURLs(false);
      settings.setMediaPlaybackRequiresUserGesture(false);
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      settings.setDomStorageEnabled(true);
      settings.setUseWideViewPort(true);
      settings.setSupportMultipleWindows(true);
      settings.setDatabaseEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setSupportZoom(false);
      settings.setLoadWithOverviewMode(true);

      webView.setWebViewClient(new WebPageClient(this));
      webView.setWebChromeClient(new HbbtvChromeClient(this));

      // The page is fetched separately on executor 0; onFinished runs on that worker thread when
      // the fetch ends, whether or not it succeeded.
      PageFetchTask pft = new PageFetchTask();
      pft.url = url;
      pft.onFinished = new androidx.constraintlayout.motion.widget.a_2(this, pft, 15);
      pft.executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
   }

   /**
    * Hands the key name to a runnable posted to the UI thread, so this can be called from any
    * thread and returns before the key is delivered.
    */
   public void sendKeyToPage(final String event) {
      activity.runOnUiThread(new androidx.constraintlayout.motion.widget.a_2(this, event, 14));
   }

   /**
    * Repaints all six overlay buttons so the one matching selectedButton shows its selected
    * drawable; an index outside 0 to 5 leaves none selected.
    */
   public void updateColorButtons() {

      // Set background images of buttons
      activity.findViewById(R.id.imageButtonRed).setBackground((selectedButton == 0) ? activity.getResources().getDrawable(R.drawable.button_red_selected) : activity.getResources().getDrawable(R.drawable.button_red));

      activity.findViewById(R.id.imageButtonGreen).setBackground((selectedButton == 1) ? activity.getResources().getDrawable(R.drawable.button_green_selected) : activity.getResources().getDrawable(R.drawable.button_green));

      activity.findViewById(R.id.imageButtonYellow).setBackground((selectedButton == 2) ? activity.getResources().getDrawable(R.drawable.button_yellow_selected) : activity.getResources().getDrawable(R.drawable.button_yellow));

      activity.findViewById(R.id.imageButtonBlue).setBackground((selectedButton == 3) ? activity.getResources().getDrawable(R.drawable.button_blue_selected) : activity.getResources().getDrawable(R.drawable.button_blue));

      activity.findViewById(R.id.imageButtonZero).setBackground((selectedButton == 4) ? activity.getResources().getDrawable(R.drawable.button_black_selected) : activity.getResources().getDrawable(R.drawable.button_black));

      activity.findViewById(R.id.imageButtonOne).setBackground((selectedButton == 5) ? activity.getResources().getDrawable(R.drawable.button_black_selected) : activity.getResources().getDrawable(R.drawable.button_black));
   }
}

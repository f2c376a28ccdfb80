/*
 * Shows HbbTV content in a WebView driven by an HbbtvController. The URL and two flags come either
 * from a content URI with the path hbbtv/<id>, looked up as a stored HbbTV channel, or from string
 * extras. onResume wraps them in an EventInfo and starts the controller on the webview and menu
 * views. Key events go to the controller first, and refresh() closes the activity.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.AppUtils;
import app.StringUtils;
import app.connection.HbbtvController;
import app.connection.Refreshable;
import app.epg.EventInfo;
import app.player.DialogHelper;
import app.tasks.DelayedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * This activity hosts the HbbTV player.
 */
public class HbbTVActivity extends Activity implements Refreshable {

	public String url;
	public boolean isHtml;
	public boolean isExperimental;
	public HbbtvController controller;

	@Override
	public final void attachBaseContext(Context base) {
		try {
			base = AppUtils.applyLocale(base);
			base = AppUtils.applyFontScale(base, 1.2f);
			super.attachBaseContext(base);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void refresh() {
		finish();
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// The controller is created in onCreate. If it consumes the key, default dispatch is
		// skipped.
		if (controller.onKey(event)) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// Requires exactly two path segments, the first being "hbbtv". For example, /hbbtv/12
			// gives the id "12".
			if (getIntent().getData() != null && getIntent().getData().getPathSegments().size() == 2 && TextUtils.equals(getIntent().getData().getPathSegments().get(0), "hbbtv")) {
				String id = getIntent().getData().getPathSegments().get(1);
				AppUtils.logMessage("HbbTV request from recommendations: " + id, false,  false,false);
				// Integer.valueOf throws for a non-numeric id.
				EventInfo prg = AppUtils.getProvider(this).database.loadHbbtvChannel(Integer.valueOf(id));
				url = prg.reference;
				// The channel record's recurring and active fields are reused as the HTML and
				// experimental flags.
				isHtml = prg.recurring;
				isExperimental = prg.active;

				// Non-premium users see a dialog unless the channel is named "ARD Portal" or its
				// name contains "EPG". onResume still starts the controller.
				if (!StringUtils.isPremium() && !"ARD Portal".equals(prg.name) && !prg.name.contains("EPG")) {
					DialogHelper.showWithResIds(this, R.string.live_channels_premium_title, R.string.live_channels_premium_msg,
							R.string.close, new DelayedAction(this, 27));
				}
			} else {
				url = getIntent().getStringExtra("hbbtv_url");
				// Only the exact string "TRUE" sets each flag.
				isHtml = "TRUE".equals(getIntent().getStringExtra("hbbtv_html"));
				isExperimental = "TRUE".equals(getIntent().getStringExtra("hbbtv_exp"));
			}
		}

		controller = new HbbtvController();

		try {
			// Inflating the WebView layout can throw when no WebView is available. In that case
			// the user gets a toast and the activity finishes.
			setContentView(R.layout.hbbtv_activity);
		} catch (Exception ex) {
			AppUtils.logError("Exception with WebView", ex);
			AppUtils.getProvider(this).showMessage(this, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, this.getString(R.string.webview_issue));

			finish();
		}

		AppUtils.hideSystemUi(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The url and both flags are passed positionally, with the other fields set to
		// placeholders.
		EventInfo event = new EventInfo(-1,"", url, -1, null, null, true, isHtml, isExperimental);

		WebView mWebView = findViewById(R.id.webview);
		View linearLayout = this.findViewById(R.id.layoutMenu);

		controller.start(this, event, this, mWebView, linearLayout);
	}
}

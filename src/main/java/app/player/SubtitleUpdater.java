/*
 * Runnable that writes one subtitle string into the activity's subtitle layout. Blank text hides
 * the layout once a minimum display time has passed, single-line text uses only the first
 * TextView, and text with a newline is split across both. The vertical position comes from the
 * screen height, the subtitle type and whether a live progress bar is shown, and the font size
 * comes from PlayerActivity.subtitleTextSize. It shares lastSubtitleTime with the activity,
 * stamping it after each shown subtitle and reading it to keep the last one up for 4 seconds. It
 * changes views and creates a Handler, so it must run on the UI thread.
 */
package app.player;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.StringUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class SubtitleUpdater implements Runnable {

    public final PlayerActivity activity;
    public final String text;
    /**
     * When true, newlines become spaces, so the text always takes the single-line path.
     */
    public final boolean flattenNewlines;
    public final int subtitleType;
    /**
     * True draws each line on the subtitle_back drawable with no shadow; false draws a black drop
     * shadow with no background.
     */
    public final boolean boxed;
    /**
     * True selects a bold typeface, false a normal one.
     */
    public final boolean typefaceStyle;

    public SubtitleUpdater(PlayerActivity activity, String text, boolean flattenNewlines, int subtitleType,
                           boolean boxed, boolean typefaceStyle) {
        this.activity = activity;
        this.text = text;
        this.flattenNewlines = flattenNewlines;
        this.subtitleType = subtitleType;
        this.boxed = boxed;
        this.typefaceStyle = typefaceStyle;
    }

    @Override
    public void run() {
        String t = text;
        if (flattenNewlines) t = t.replace("\n", " ");
        boolean blank = t.trim().isEmpty();

        // If text was shown less than 4000 ms ago, hiding waits out the rest of that window. Text
        // shown 1500 ms ago gives a 2500 ms delay before a SubtitleState built from 4000, 0 and
        // this runnable is posted. Blank input never updates lastSubtitleTime.
        if (blank) {
            // Delay hiding if last subtitle was shown recently
            if (activity.lastSubtitleTime > 0 && (StringUtils.nowMillis() - activity.lastSubtitleTime < 4000)) {
                new Handler().postDelayed(new SubtitleState(4000, 0, this),
                        4000 - (StringUtils.nowMillis() - activity.lastSubtitleTime));
            } else {
                activity.findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
            }
            return;
        }

        // Base offset from the screen height: 130 px by default, 180 for types 10 and 13, and 120
        // for type 19.
        int topMargin = activity.getScreenHeight() - 130;
        if (subtitleType == 10 || subtitleType == 13) {
            topMargin = activity.getScreenHeight() - 180;
        } else if (subtitleType == 19) {
            topMargin = activity.getScreenHeight() - 120;
        }

        // Live streams leave room for a progress bar: 280 when the overlay is at least 1000 wide,
        // otherwise 180; other streams use 0. For live streams the cast requires a
        // PlayerOverlayActivity.
        int topMarginTbpProgressbar = 180;
        if (activity.isLiveStream()) {
            if (((PlayerOverlayActivity) activity).getScreenWidth() >= 1000) {
                topMarginTbpProgressbar = 280;
            }
        } else {
            topMarginTbpProgressbar = 0;
        }

        if (t.contains("\n")) {
            // Two-line subtitle
            String line1 = t.substring(0, t.indexOf("\n"));
            String line2 = t.substring(t.indexOf("\n") + 1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)
                    activity.findViewById(R.id.layoutSubtitles).getLayoutParams();
            // Two lines move up a further 100. Example: height 1080, type 13, live at 1920 wide
            // gives 1080 − 180 − 100 − 280 = 520.
            params2.topMargin = topMargin - 100 - topMarginTbpProgressbar;
            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setText(line1);
            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine2)).setText(line2);
            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setTextSize(
                    PlayerActivity.subtitleTextSize(activity, line1, subtitleType, activity.getScreenHeight()));
            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine2)).setTextSize(
                    PlayerActivity.subtitleTextSize(activity, line2, subtitleType, activity.getScreenHeight()));

            if (boxed) {
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1))
                        .setBackground(activity.getResources().getDrawable(R.drawable.subtitle_back));
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine2))
                        .setBackground(activity.getResources().getDrawable(R.drawable.subtitle_back));
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setShadowLayer(0, 0, 0, android.graphics.Color.WHITE);
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine2)).setShadowLayer(0, 0, 0, android.graphics.Color.WHITE);
            } else {
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setShadowLayer(2, 4, 2, android.graphics.Color.BLACK);
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine2)).setShadowLayer(2, 4, 2, android.graphics.Color.BLACK);
                activity.findViewById(R.id.textViewSubtitlesLine1).setBackground(null);
                activity.findViewById(R.id.textViewSubtitlesLine2).setBackground(null);
            }

            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1))
                    .setTypeface(null, typefaceStyle ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine2))
                    .setTypeface(null, typefaceStyle ? Typeface.BOLD : Typeface.NORMAL);

            activity.findViewById(R.id.textViewSubtitlesLine1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.textViewSubtitlesLine2).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.layoutSubtitles).setVisibility(View.VISIBLE);

        } else {
            // Single-line subtitle
            ((RelativeLayout.LayoutParams)
                    activity.findViewById(R.id.layoutSubtitles).getLayoutParams()).topMargin = topMargin - topMarginTbpProgressbar;
            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setText(t);
            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setTextSize(
                    PlayerActivity.subtitleTextSize(activity, t, subtitleType, activity.getScreenHeight()));

            if (boxed) {
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setShadowLayer(0, 0, 0, android.graphics.Color.WHITE);
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1))
                        .setBackground(activity.getResources().getDrawable(R.drawable.subtitle_back));
            } else {
                ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1)).setShadowLayer(2, 4, 2, android.graphics.Color.BLACK);
                activity.findViewById(R.id.textViewSubtitlesLine1).setBackground(null);
            }

            ((TextView) activity.findViewById(R.id.textViewSubtitlesLine1))
                    .setTypeface(null, typefaceStyle ? Typeface.BOLD : Typeface.NORMAL);

            activity.findViewById(R.id.textViewSubtitlesLine1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.textViewSubtitlesLine2).setVisibility(View.GONE);
            activity.findViewById(R.id.layoutSubtitles).setVisibility(View.VISIBLE);
        }

        // Only subtitles that are shown stamp the time, which the blank branch reads to keep them
        // up for 4 seconds.
        activity.lastSubtitleTime = StringUtils.nowMillis();
    }
}

/*
 * The exo_subtitles view of the player layouts: shows the text cues that ExoMediaPlayer passes on
 * (setCues), one cue a line, centred; reset clears them and refresh redraws the view.
 */
package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.media3.common.text.Cue;

import java.util.List;

public class SubtitleView extends TextView {

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public final void setCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        if (cues != null) {
            for (Cue cue : cues) {
                if (cue.text != null) {
                    if (text.length() > 0)
                        text.append("\n");
                    text.append(cue.text);
                }
            }
        }
        setText(text.toString());
    }

    public final void reset() {
        setText("");
    }

    public final void refresh() {
        invalidate();
    }
}

/*
 * Card view that repaints on selection, using the selected or normal background from
 * EpgCardPresenter2 and giving the info field the outer color.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;

public final class InfoFieldRowView extends
        ImageCardViewBase {

    @Override
    public final void setSelected(boolean selected) {
        try {
            int backgroundColor = selected ? EpgCardPresenter2.selectedBackgroundColor
                    : EpgCardPresenter2.backgroundColor;
            this.setBackgroundColor(backgroundColor);

            // Any exception here, such as a null view when no info_field exists, is ignored so
            // super.setSelected still runs.
            findViewById(R.id.info_field)
                    .setBackgroundColor(
                            EpgCardPresenter2.outerColor);
        } catch (Exception e) {
        }

        super.setSelected(selected);
    }

    public InfoFieldRowView(android.content.Context context) {
        super(context);
    }
}

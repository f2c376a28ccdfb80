/*
 * Button view whose selection state swaps the title's background between a selected and a
 * transparent chip drawable, loaded with the resources and theme of the TitlePresenter's activity.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ItemLayoutView extends ButtonView {

	public final TitlePresenter state;

	public ItemLayoutView(TitlePresenter state, Context context) {
		super(context);
		this.state = state;
	}

	@Override
	public final void setSelected(boolean selected) {

		Drawable drawable = selected
				? ResourcesCompat.getDrawable(((Activity) state.activityRef.get()).getResources(),
						R.drawable.chiptv_selected, ((Activity) state.activityRef.get()).getTheme())
				: ResourcesCompat.getDrawable(((Activity) state.activityRef.get()).getResources(),
						R.drawable.chiptv_trans, ((Activity) state.activityRef.get()).getTheme());
		// On every call, regardless of selection, the back view takes the theme's main_background
		// colour and the view itself takes TitlePresenter.mainBackground. state.activityRef must
		// still hold an activity.
		int label_color = AppUtils.obtain((Context) state.activityRef.get()).getColor2(R.attr.main_background);
		setBackgroundColor(TitlePresenter.mainBackground);
		findViewById(androidx.media.R.id.title).setBackground(drawable);
		findViewById(R.id.back).setBackgroundColor(label_color);
		super.setSelected(selected);
	}

}

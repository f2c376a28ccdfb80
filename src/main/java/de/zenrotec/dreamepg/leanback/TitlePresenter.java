/*
 * Presents IconItem entries as focusable tiles whose title text is the item's key on the theme's
 * main background colour. onCreateViewHolder resolves that colour and stores it in the static
 * mainBackground, which onBindViewHolder then reads. A holder must therefore be created before any
 * bind uses the colour.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import app.AppUtils;
import app.epg.IconItem;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class TitlePresenter extends Presenter {
    public static int mainBackground;
    /**
     * The activity is held weakly, so get() returns null once it has been collected; view creation
     * dereferences it without a check.
     */
    public final WeakReference activityRef;

    public TitlePresenter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override // androidx.leanback.widget.Presenter
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        ButtonView buttonView = (ButtonView) viewHolder.view;
        // Items of other types are left as created, and the background is only set when the view
        // has a title view.
        if (obj instanceof IconItem) {
            String str = ((IconItem) obj).key;
            int i = TitlePresenter.mainBackground;
            TextView textView = buttonView.titleView;
            if (textView != null) {
                textView.setText(str);
                buttonView.setBackgroundColor(i);
            }
        }
    }

    @Override // androidx.leanback.widget.Presenter
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override // androidx.leanback.widget.Presenter
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        Reference weakReference = this.activityRef;
        // Refreshes the shared colour on every creation, so tiles bound afterwards use the latest
        // theme value.
        TitlePresenter.mainBackground = AppUtils.getInstance((Context) weakReference.get()).getColor(R.attr.main_background);
        View itemLayoutView = new ItemLayoutView(this, (Context) weakReference.get());
        itemLayoutView.setFocusable(true);
        itemLayoutView.setFocusableInTouchMode(true);
        // The title area gets the chiptv_trans drawable and the back view the same background
        // colour, resolved again into color.
        Drawable drawable = ResourcesCompat.getDrawable(((Activity) weakReference.get()).getResources(), R.drawable.chiptv_trans, ((Activity) weakReference.get()).getTheme());
        int color = AppUtils.getInstance((Context) weakReference.get()).getColor(R.attr.main_background);
        itemLayoutView.setBackgroundColor(TitlePresenter.mainBackground);
        itemLayoutView.findViewById(androidx.media.R.id.title).setBackground(drawable);
        itemLayoutView.findViewById(R.id.back).setBackgroundColor(color);
        return new Presenter.ViewHolder(itemLayoutView);
    }
}

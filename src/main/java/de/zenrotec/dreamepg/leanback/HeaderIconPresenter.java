/*
 * Renders browse row headers as an icon plus a label. The icon is chosen by the header's content
 * description and the label's size and line count by screen size and name length.
 * onCreateViewHolder reads the unselected alpha that onSelectLevelChanged then blends toward full
 * opacity.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public class HeaderIconPresenter extends RowHeaderPresenter {
    public float mUnselectedAlpha;

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be ListRow instances, or the cast throws.
        HeaderItem headerItem = ((ListRow) item).getHeaderItem();
        View rootView = viewHolder.view;
        rootView.setFocusable(true);
        ImageView iv = rootView.findViewById(R.id.header_icon);

        // Exact, case-sensitive matches; a null or unknown description gets the star icon.
        if ("Movie".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.movie_large2));
        } else if ("Settings".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.settings_large));
        } else if ("Radio".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_radio_white_48dp));
        } else if ("Power".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.power_large));
        } else if ("Profile".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.profiles_large));
        } else if ("Timer".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.timer_large));
        } else if ("Download".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.baseline_download_for_offline_white_48));
        } else if ("HbbTV".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.outline_subscriptions_white_48));
        } else if ("PiP".equals(headerItem.getContentDescription())) {
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.baseline_picture_in_picture_white_48dp));
        } else
            iv.setImageDrawable(rootView.getResources().getDrawable(R.drawable.stars_large_48dp));

        TextView tv = rootView.findViewById(R.id.header_label);
        String name = headerItem.getName();
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();

        // Large screens always use 30 px text and leave lines, ellipsis and margins as they are.
        if (AppUtils.isLargeScreen(null)) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        } else {
            // Longer names get smaller text: 25 characters gives 14 sp on two ellipsized lines, 16
            // gives 15 sp, 12 gives 18 sp, and 11 or fewer gives 20 sp, each on one line.
            if (name.length() > 20) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setSingleLine(false);
                tv.setLines(2);
                p.setMargins(AppUtils.dpToPx(6), AppUtils.dpToPx(0), 0, 0);
                tv.setEllipsize(TextUtils.TruncateAt.END);
            } else if (name.length() > 14) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setSingleLine(true);
                tv.setLines(1);
                tv.setEllipsize(null);
                p.setMargins(AppUtils.dpToPx(6), AppUtils.dpToPx(5), 0, 0);
            } else if (name.length() > 11) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setSingleLine(true);
                tv.setLines(1);
                p.setMargins(AppUtils.dpToPx(6), AppUtils.dpToPx(3), 0, 0);
                tv.setEllipsize(null);
            } else {
                tv.setSingleLine(true);
                tv.setLines(1);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                p.setMargins(AppUtils.dpToPx(6), AppUtils.dpToPx(3), 0, 0);
                tv.setEllipsize(null);
            }
        }

        // Reassigning the params applies the changed margins.
        tv.setLayoutParams(p);
        tv.setText(name);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Read with base 1, so the fraction is a plain ratio between 0 and 1.
        mUnselectedAlpha = parent.getResources().getFraction(androidx.leanback.preference.R.fraction.lb_browse_header_unselect_alpha, 1, 1);

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.item_icon_header, null);
        // Headers start dimmed until a select level is reported.
        root.setAlpha(mUnselectedAlpha);
        return new RowHeaderPresenter.ViewHolder(root);
    }

    @Override
    public void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        // Blends linearly from the unselected alpha to 1; e.g. with 0.5 unselected and level 0.5
        // the alpha is 0.75.
        holder.view.setAlpha(
                mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}

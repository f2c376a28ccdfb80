/*
 * Renders preference headers in a list from the fixed pref_header_item layout. Each row's icon,
 * title and summary views are cached in a HeaderViewHolder stored as the row's tag, so recycled
 * rows skip the lookups. Colours come from theme attributes, and the row at
 * HeaderPreferenceActivity.selectedHeader is tinted when highlighting was requested.
 */
package app.connection;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

@SuppressWarnings({ "MagicNumber", "UnnecessarilyQualifiedInnerClassAccess" })
public final class HeaderAdapter extends ArrayAdapter<Header> {
   public final LayoutInflater inflater;
   public final int layoutRes;

   public final boolean highlightSelected;

   public final boolean useIcons;

   /**
    * Default constructor.
    *
    * @param context The {@link android.content.Context} used to inflate the layout.
    * @param objects The headers to display.
    */
   public HeaderAdapter(Context context, List<Header> objects, boolean highlightSelected) {
      // Passes 0 as the resource because getView inflates its own layout.
      super(context, 0, objects);

      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.layoutRes = R.layout.pref_header_item;
      this.useIcons = true;
      this.highlightSelected = highlightSelected;
   }

   @Override
   public int getCount() {
      // A failure in the superclass count is logged and treated as an empty list instead of
      // throwing.
      try {
         return super.getCount();
      } catch (Exception e) {
         AppUtils.log("getCount() was null", false, false, false);

         return 0;
      }
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      HeaderViewHolder holder;

      // A new row is inflated and its children looked up once; a recycled row reuses the holder in
      // its tag, so that tag must always hold a HeaderViewHolder.
      if (convertView == null) {
         convertView = this.inflater.inflate(this.layoutRes, parent, false);
         holder = new HeaderViewHolder();
         holder.icon = (ImageView) convertView.findViewById(R.id.preference_header_list_item_icon);
         holder.title = (TextView) convertView.findViewById(R.id.preference_header_list_item_title);
         holder.summary = (TextView) convertView.findViewById(R.id.preference_header_list_item_summary);
         convertView.setTag(holder);
      } else {
         holder = (HeaderViewHolder) convertView.getTag();
      }

      Header header = getItem(position);

      // A null header leaves the row as it was, which for a recycled row means the previous
      // header's content.
      if (header != null) {
         try {
            if (useIcons) {
               // No icon resource hides the icon. Otherwise icon and title take the selected
               // colour only when this position matches the shared index and highlighting is on,
               // e.g. selectedHeader 2 tints only row 2.
               if (header.iconRes == 0) {
                  holder.icon.setVisibility(View.GONE);
                  holder.title.setTextColor(AppUtils.getInstance(getContext()).getThemeColor(R.attr.colorTextMain));
               } else {
                  holder.icon.setVisibility(View.VISIBLE);
                  holder.icon.setImageResource(header.iconRes);

                  if (HeaderPreferenceActivity.selectedHeader == position && highlightSelected) {
                     holder.icon.setColorFilter(AppUtils.getInstance(getContext()).getThemeColor(R.attr.colorSettingsIconSelected));
                     holder.title.setTextColor(AppUtils.getInstance(getContext()).getThemeColor(R.attr.colorSettingsIconSelected));
                  } else {
                     holder.icon.setColorFilter(AppUtils.getInstance(getContext()).getThemeColor(R.attr.colorSettingsIcon));

                     holder.title.setTextColor(AppUtils.getInstance(getContext()).getThemeColor(R.attr.colorTextMain));
                  }
               }
            } else {
               holder.icon.setImageResource(header.iconRes);
            }

            holder.title.setText(header.getTitle(getContext().getResources()));
            CharSequence summary = header.getSummary(getContext().getResources());

            // Empty or null summaries hide the summary view so no blank line remains.
            if (!TextUtils.isEmpty(summary)) {
               holder.summary.setVisibility(View.VISIBLE);
               holder.summary.setText(summary);
            } else {
               holder.summary.setVisibility(View.GONE);
            }
         } catch (Exception e) {
            // Binding errors are logged and the partly bound row is still returned.
            AppUtils.logError("Exception", e);
         }
      }

      return convertView;
   }
}

package app.connection;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for rendering a single {@link android.preference.PreferenceActivity.Header} in a
 * {@link HeaderAdapter}.
 */
public final class HeaderViewHolder {
   /**
    * Cached views of one header row, stored as the row's tag.
    */
   public ImageView icon;
   public TextView summary;

   public TextView title;
}

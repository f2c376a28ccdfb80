/*
 * The list of the live channel setup screen (ScanFragment): one line per channel the sync has put
 * into the TV provider, its display name and number.
 */
package tvinput;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ScannedChannelAdapter extends BaseAdapter {
    public final ArrayList<Pair<String, String>> items = new ArrayList<>();
    public final Context context;

    public ScannedChannelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Pair<String, String> item = items.get(position);
        view.setText(item.second + "  " + item.first);
        return view;
    }
}

/*
 * The services of one bouquet as a list for the timer editor's service dialog: filled in the
 * background (app.connection.BackgroundTask mode 1 loads the bouquet's services, then clear/addAll/
 * notifyDataSetChanged); each row shows the service name, getItem gives the Service2.
 */
package app.epg.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.AppUtils;
import app.connection.BackgroundTask;
import app.epg.Bouquet;
import app.epg.Service2;

import java.util.ArrayList;
import java.util.Collection;

public final class BouquetListAdapter extends BaseAdapter {
    public final ArrayList items = new ArrayList();

    public BouquetListAdapter(Bouquet bouquet) {
        new BackgroundTask(this, null, bouquet).executeOnExecutor(AppUtils.getInstance((Context) null).getExecutor(1), new Void[0]);
    }

    public final void clear() {
        items.clear();
    }

    public final void addAll(Collection entries) {
        items.addAll(entries);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(((Service2) items.get(position)).name);
        return view;
    }
}

/*
 * Handles a tap on a service row. Every mode value takes the same path: it turns the holder's
 * position into a Service2, makes that the controller's current service, and broadcasts the
 * service to listeners under the adapter's dataKey.
 */
package app.services;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.epg.Service2;
import app.transfer.DreamFragment;

public final class ServiceClickListener implements View.OnClickListener {
   public final RecyclerView.ViewHolder holder;
   public final int mode;
   public final ServicesSelectionAdapter adapter;

   public ServiceClickListener(ServicesSelectionAdapter adapter, RecyclerView.ViewHolder holder, int mode) {
      this.mode = mode;
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
         default:
            ServicesSelectionAdapter selectionAdapter = this.adapter;
            // The position is read at click time, so moves since binding are respected; it is -1
            // once the holder is no longer bound.
            Service2 service = (Service2) selectionAdapter.getItemAt(this.holder.getAdapterPosition(), true);
            String name = service.name;
            selectionAdapter.controller.setService(service);
            boolean reload = DreamFragment.forceReload;
            AppUtils.getInstance(null).notifyListeners(service, selectionAdapter.dataKey);
      }
   }
}

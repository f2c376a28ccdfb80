/*
 * RecyclerView adapter that lists the services of the controller's current bouquet for picking
 * one. loadPagedItems filters the bouquet in memory, and refresh reruns it from the constructor,
 * scrollTo and setSearchText. Each row shows its number, name and optional picon, and the
 * controller's current service is highlighted. Taps go to ServiceClickListener, which updates the
 * controller and broadcasts under dataKey.
 */
package app.services;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.epg.Bouquet;
import app.epg.Service2;
import app.epg.list.LoadResult;
import app.epg.rows.CursorItemAdapter;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ServicesSelectionAdapter extends CursorItemAdapter {
   public final DreamFragment controller;
   public final String dataKey;
   public final int itemLayout;
   public final boolean showLogos;
   public String searchText;

   @Override
   public final int pageSize() {
      return 10000;
   }

   @Override
   public final LoadResult loadPagedItems(int page, int row, Bouquet bouquet, Service2 service) {
      LoadResult loadResult = new LoadResult(0);
      ArrayList services = new ArrayList();
      if (this.controller != null) {
         Iterator iterator = this.controller.getCurrentBouquet().getServices().iterator();

         while (iterator.hasNext()) {
            Service2 current = (Service2) iterator.next();
            // Marker entries are always dropped, whatever the search.
            if (!current.marker) {
               // Blankness is tested on the trimmed text, but matching uses the untrimmed text:
               // with search " bbc", "BBC One" is kept only if its name contains the leading
               // space.
               if (this.searchText != null && this.searchText.trim().length() != 0) {
                  if (!current.name.toLowerCase().contains(this.searchText.toLowerCase())) {
                     continue;
                  }
               }

               services.add(current);
            }
         }
      }

      loadResult.items = (List) services;
      // The page field is set to the item count and the row to 0.
      loadResult.page = services.size();
      loadResult.row = 0;
      return loadResult;
   }

   @Override
   public final boolean isContextMode() {
      return false;
   }

   @Override
   public final void scrollTo(int position) {
      this.refresh(null, null, false);
   }

   @Override
   public final void setSearchText(String searchText) {
      this.searchText = searchText;
      // Rerunning refresh is what applies the new filter.
      this.refresh(null, null, false);
   }

   @Override
   public final void onPageLoaded(int page, List items) {
      boolean reload = DreamFragment.forceReload;
      // Tells listeners the spinner's service data is ready, passing an empty string as the value.
      AppUtils.getInstance(null).notifyListeners("", "SPINNER_SERVICE_DATA_AVAILABLE");
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
      Service2 item = (Service2) getItemAt(position, true);
      StringBuilder builder = new StringBuilder();
      // Shows the 1-based number, so a service with index 0 reads "1 - name".
      viewHolder.titleText.setText(builder.append(item.index + 1).append(" - ").append(item.name).toString());
      if (this.showLogos) {
         boolean reload = DreamFragment.forceReload;
         AppUtils instance = AppUtils.getInstance(null);
         // A logo shows only when a picon exists for the service ref; otherwise the view is GONE
         // so the row collapses.
         if (instance.hasPicon(item.getServiceRef())) {
            viewHolder.logoImage.setImageBitmap(AppUtils.getInstance(null).getPicon(item.getServiceRef(), false, false));
            viewHolder.logoImage.setVisibility(View.VISIBLE);
         } else {
            viewHolder.logoImage.setVisibility(View.GONE);
         }
      } else {
         viewHolder.logoImage.setVisibility(View.GONE);
      }

      // The current service is matched by service ref, not by object identity.
      if (controller.getCurrentService() != null && item.getServiceRef().equals(controller.getCurrentService().getServiceRef())) {
         boolean reload = DreamFragment.forceReload;
         if (AppUtils.getInstance(null).isDarkTheme()) {
            viewHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
         } else {
            viewHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection);
         }

         viewHolder.titleText.setTypeface(null, Typeface.BOLD);
      } else {
         // Holders are recycled, so the bold face and chip must be reset here or a reused row
         // would keep the old highlight.
         viewHolder.titleText.setTypeface(null, Typeface.NORMAL);
         viewHolder.selectionLine.setBackgroundDrawable(null);
      }

      // The row and its title get separate listeners; both modes take the same path in
      // ServiceClickListener.
      viewHolder.itemView.setOnClickListener(new ServiceClickListener(this, holder, 0));
      viewHolder.titleText.setOnClickListener(new ServiceClickListener(this, holder, 1));

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.activity).inflate(this.itemLayout, parent, false);
      return new ServiceViewHolder(view);
   }

   public ServicesSelectionAdapter(FragmentActivity activity, RecyclerView recyclerView, DreamFragment controller, String dataKey, boolean showLogos) {
      super(activity, recyclerView, new ServiceDiffCallback());
      this.bouquetName = "ServicesSelection";
      this.dataKey = dataKey;
      this.itemLayout = R.layout.listitem_service_selection;
      this.controller = controller;
      // Logos also require the inherited usePicons setting.
      this.showLogos = showLogos && usePicons;
      // Loads the first list straight away, so the controller must already have a current bouquet.
      this.refresh(null, null, false);
   }
}

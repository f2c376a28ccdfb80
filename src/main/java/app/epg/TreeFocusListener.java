/*
 * Focus listener for one tree item. Gaining focus sends the node and the item's key through
 * AppUtils.notifyChange under "TREENODE_FOCUS". Losing focus sends null under the same tag, so
 * listeners can clear their state.
 */
package app.epg;

import android.view.View;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

import java.util.Arrays;

import app.AppUtils;

public final class TreeFocusListener implements View.OnFocusChangeListener {
  public final IconTreeItemHolderSelectableTV holder;
  public final TreeNode node;
  public final IconTreeItemHolderSelectable.IconTreeItemSelectable selectable;
  
  public TreeFocusListener(final IconTreeItemHolderSelectableTV holder, final TreeNode node, final IconTreeItemHolderSelectable.IconTreeItemSelectable selectable) {
    this.holder = holder;
    this.node = node;
    this.selectable = selectable;
  }
  
  @Override
  public final void onFocusChange(final View view, final boolean hasFocus) {
    if (hasFocus) {
      // The payload is a two-element list in the order [node, key], and receivers read it in that
      // order.
      AppUtils.getInstance(view.getContext()).notifyChange(Arrays.asList(new Object[]{this.node, this.selectable.key}), "TREENODE_FOCUS");
      // Returning here keeps the null notification below from also firing on focus gain.
      return;
    }
    AppUtils.getInstance(view.getContext()).notifyChange(null, "TREENODE_FOCUS");
  }
}

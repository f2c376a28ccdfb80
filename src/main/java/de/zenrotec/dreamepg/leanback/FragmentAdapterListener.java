/*
 * Keeps row views of a PlaybackControlsFragment in step with its controls fade state while the
 * item bridge adapter attaches, binds and detaches them. It reads controlsState, backgroundAlpha
 * and primaryActionsPending from the fragment and calls back into it for row 0.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;

public class FragmentAdapterListener extends ItemBridgeAdapter.AdapterListener {
    public final PlaybackControlsFragment rowsFragment;
    public FragmentAdapterListener(PlaybackControlsFragment rf) {
        rowsFragment = rf;
    }
    @Override
    public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh) {
        // Views attached while controlsState is 2, or 0 with background alpha 0, start fully
        // transparent.
        if ((rowsFragment.controlsState == 0 && rowsFragment.backgroundAlpha == 0)
                || rowsFragment.controlsState == 2) {
            vh.getViewHolder().view.setAlpha(0);
        }
        // Only row 0 gets pending primary actions shown when it attaches.
        if (vh.getPosition() == 0 && rowsFragment.primaryActionsPending) {
            rowsFragment.showPrimaryActions2(vh);
        }
    }
    @Override
    public void onBind(ItemBridgeAdapter.ViewHolder vh) {
        // Binding row 0 lets the fragment update its bottom space.
        if (vh.getPosition() == 0) {
            rowsFragment.showBottomSpace2(vh);
        }
    }

    @Override
    public void onDetachedFromWindow(ItemBridgeAdapter.ViewHolder vh) {
        if (vh.getViewHolder() instanceof PlaybackControlsRowPresenter.ViewHolder) {
            Presenter.ViewHolder descriptionViewHolder = ((PlaybackControlsRowPresenter.ViewHolder) vh.getViewHolder()).mDescriptionViewHolder;
            if (descriptionViewHolder != null) {
                descriptionViewHolder.view.setAlpha(1);
            }
        }
        vh.getViewHolder().view.setAlpha(1);
        vh.getViewHolder().view.setTranslationY(0);
    }
}

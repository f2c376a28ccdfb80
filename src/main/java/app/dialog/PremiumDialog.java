/*
 * Shows the premium offer with a buy image and buy-now and buy-later buttons, and starts the
 * purchase flow from the host activity. Buy-now calls startPurchase through ActionClickListener,
 * buy-later only cancels, and the dialog focuses buy-now when it appears.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.ui.ViewClickListener;
import de.zenrotec.dreamepg.MainActivityTV;

public final class PremiumDialog extends BaseDialogFragment {
    public static void startPurchase(PremiumDialog premiumDialog) {
        premiumDialog.getClass();
        // If the first launch throws, the error is logged and the launch is tried once more. A
        // second failure is only logged, so no exception leaves this method.
        try {
            MainActivityTV.launchPurchase(premiumDialog.getHostActivity());
        } catch (Exception e) {
            AppUtils.logError("Failed purchase 2", e);
            try {
                MainActivityTV.launchPurchase(premiumDialog.getHostActivity());
            } catch (Exception e2) {
                AppUtils.logError("Failed purchase 2", e2);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getHostActivity()).inflate(de.zenrotec.dreamepg.tvh.tv.player.R.layout.fragment_dialog_premium, null);
        ((ImageView) inflate.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imageViewBuy)).setOnClickListener(new ViewClickListener(this, 8));
        // ActionClickListener action 1 starts the purchase and action 0 cancels the dialog.
        AlertDialog create = new AlertDialog.Builder(getHostActivity(), de.zenrotec.dreamepg.tvh.tv.player.R.style.Theme_ZenroTec_Leanback_AlertDialog_Player).setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.premium_available_title).setView(inflate).setCancelable(true).setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.buy_now_option, new ActionClickListener(this, 1)).setNegativeButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.buy_later, new ActionClickListener(this, 0)).create();
        // Mode 0 moves focus to the buy-now button as soon as the dialog is shown.
        create.setOnShowListener(new DialogShowListener(this, create, 0));
        return create;
    }
}

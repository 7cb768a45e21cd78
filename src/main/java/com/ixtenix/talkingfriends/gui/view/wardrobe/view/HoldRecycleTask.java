/*
 * Touch listener for a wardrobe item's recycle button that tells a short tap from a hold. A short
 * press shows a hint dialog; a long press shows a sell confirmation with the add-on's description
 * and return price, and confirming it fires state action 8 with the item. Each dialog is stored on
 * the view, so a press while that dialog is showing opens no second one. While a dialog is up, the
 * view is registered on its event bus for event -6, and the sell dialog's button listeners remove
 * it again.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.app.AlertDialog;

import com.ixtenix.funnetworks.ui.touch.LongPressTouchListener;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.tomsmessengerfree.R;

import java.text.NumberFormat;

final class HoldRecycleTask extends LongPressTouchListener {
    final WardrobeItemButtonsLineView view;

    HoldRecycleTask(WardrobeItemButtonsLineView wardrobeItemButtonsLineView) {
        // The hint message formats the hold length separately as the literal 3, so changing this
        // value does not update that text.
        super(3000L);
        this.view = wardrobeItemButtonsLineView;
    }

    @Override // com.ixtenix.funnetworks.ui.touch.LongPressTouchListener
    public final void onShortPress() {
        // A disabled view ignores the press and shows no dialog.
        if (!this.view.isEnabled()) {
            return;
        }
        // A new hint opens only when none has been shown yet or the last one is no longer showing,
        // so repeated taps do not stack dialogs.
        if (this.view.secondaryDialog == null || !this.view.secondaryDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.view.getContext());
            builder.setMessage(String.format(this.view.getContext().getString(R.string.wardrobe_buttons_line_hold_recycle_button), 3));
            builder.setNeutralButton(R.string.ok, new WardrobeAlertClickListener(this));
            builder.setOnCancelListener(new WardrobeAlertCancelListener(this));
            this.view.eventBus.addListener(-6, this.view);
            this.view.secondaryDialog = builder.show();
        }
    }

    @Override // com.ixtenix.funnetworks.ui.touch.LongPressTouchListener
    public final void onLongPress() {
        if (!this.view.isEnabled()) {
            return;
        }
        if (this.view.primaryDialog == null || !this.view.primaryDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.view.getContext());
            String string = this.view.getContext().getString(R.string.wardrobe_buttons_line_hold_recycle_button_sell);
            // This cast assumes the view's item is an AddOnItem; any other item type throws
            // ClassCastException here.
            AddOn addOn = ((AddOnItem) this.view.item).getAddOn();
            // The return price is formatted with the default locale's NumberFormat, so 1500
            // becomes "1,500" in an English locale.
            builder.setMessage(String.format(string, addOn.getDescription(), NumberFormat.getInstance().format(addOn.calculateReturnPrice())));
            // OK sells through SellConfirmListener, and Cancel only closes the dialog through
            // RecycleCancelListener. Both clear primaryDialog and remove the listener added below.
            builder.setPositiveButton(R.string.ok, new SellConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, new RecycleCancelListener(this));
            builder.setOnCancelListener(new WardrobeProgressCancelListener(this));
            // This registration must be undone by SellConfirmListener or RecycleCancelListener. A
            // back-key cancel goes to WardrobeProgressCancelListener instead.
            this.view.eventBus.addListener(-6, this.view);
            this.view.primaryDialog = builder.show();
        }
    }
}

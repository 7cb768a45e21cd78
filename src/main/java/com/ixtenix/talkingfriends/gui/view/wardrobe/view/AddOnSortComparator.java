/*
 * Orders add-on items ascending by their add-on's position.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import java.util.Comparator;

import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;

/**
 * Comparator used to sort add-ons by position
 */
final class AddOnSortComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Other element types make this cast throw ClassCastException.
        AddOnItem lItem = (AddOnItem) lhs;
        AddOnItem rItem = (AddOnItem) rhs;
        // Equal positions give 0, so a stable sort keeps their order.
        return lItem.getAddOn().getPosition() - rItem.getAddOn().getPosition();
    }
}

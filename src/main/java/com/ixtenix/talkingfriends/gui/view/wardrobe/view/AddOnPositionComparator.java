/*
 * Orders add-on items ascending by their add-on's position, for sorting a raw list of them.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import java.util.Comparator;

import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;

/**
 * Comparator used to sort add-ons by position
 */
final class AddOnPositionComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        AddOnItem lItem = (AddOnItem) lhs;
        AddOnItem rItem = (AddOnItem) rhs;
        // Positions 2 and 5 give -3, so the first item sorts earlier.
        return lItem.getAddOn().getPosition() - rItem.getAddOn().getPosition();
    }
}

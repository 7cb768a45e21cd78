/*
 * Orders category items ascending by their category's position, for sorting a raw list of
 * categories.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import java.util.Comparator;

import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;

/**
 * Comparator to sort categories by position
 */
final class CategoryPositionComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        AddOnCategoryItem lItem = (AddOnCategoryItem) lhs;
        AddOnCategoryItem rItem = (AddOnCategoryItem) rhs;
        // Positions 4 and 1 give 3, so the right item sorts first; equal positions give 0.
        return lItem.getCategory().getPosition() - rItem.getCategory().getPosition();
    }

}

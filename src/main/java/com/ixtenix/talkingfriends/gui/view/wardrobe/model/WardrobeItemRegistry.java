/*
 * Builds and holds the wardrobe's list models: one AddOnItem per add-on and one AddOnCategoryItem
 * per shown category, each map keyed by id. load must run before any other method, because both
 * maps stay null until it does. The wardrobe states read categories, items per category and the My
 * items entry from here.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.model;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnCategory;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.talkingfriends.vca.VcaAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WardrobeItemRegistry {

    /**
     * Keyed by add-on id; addItem replaces any entry with the same id.
     */
    private Map<String, AddOnItem> addOnMap;
    private Map<String, AddOnCategoryItem> categoryMap;

    /**
     * Set only by load when a visible "myitems" category is found; otherwise it keeps its earlier
     * value, which is null at first.
     */
    private AddOnCategoryItem myItemsCategory;


    public final void load(AddOnManager addOnManager, VcaAccount vcaAccount) {

        // add-ons
        Map<String, AddOn> addOns = addOnManager.getAddOns();
        addOnMap = new HashMap<String, AddOnItem>(addOns.size());
        for (AddOn addOn : addOns.values()) {
            addOnMap.put(addOn.getId(), new AddOnItem(addOn, addOnManager.getStoreInventory()));
        }


        // categories
        Map<String, AddOnCategory> categories = addOnManager.getCategories();
        categoryMap = new HashMap<String, AddOnCategoryItem>(categories.size());
        for (AddOnCategory category : categories.values()) {
            // Hidden categories get no item, so getCategoryItem returns null for them.
            if (category.isHidden()) {
                continue;
            }

            // In child mode every category except My items is skipped, so the categories list can
            // shrink to that single entry.
            boolean isMyItems = "myitems".equals(category.getId());
            // we allow only My items for child-mode
            if (!isMyItems && TalkingFriendsApplication.isChildMode()) {
                continue;
            }

            AddOnCategoryItem categoryItem = new AddOnCategoryItem(category, addOnManager.getStoreInventory());
            if (isMyItems) {
                myItemsCategory = categoryItem;
                // The count is the account balance read once at load time.
                myItemsCategory.setCount(vcaAccount.getBalance());
            }
            categoryMap.put(category.getId(), categoryItem);
        }
    }

    public final void addItem(AddOnItem addOnItem) {
        addOnMap.put(addOnItem.getId(), addOnItem);
    }

    public final AddOnItem getItem(AddOn addOn) {
        return addOnMap.get(addOn.getId());
    }

    public final AddOnCategoryItem getCategoryItem(AddOnCategory category) {
        return categoryMap.get(category.getId());
    }

    public final List<AddOnItem> getItemsInCategory(AddOnCategoryItem category) {
        List<AddOnItem> array = new ArrayList<AddOnItem>();
        // Scans every add-on. An add-on listed under several categories appears in each result,
        // and the order follows HashMap iteration.
        for (AddOnItem addOnItem : addOnMap.values()) {
            if (addOnItem.getAddOn().getCategoryMap().containsKey(category.getId())) {
                array.add(addOnItem);
            }
        }
        return array;
    }

    public final Collection<AddOnCategoryItem> getCategoryItems() {
        // Returns the map's values view rather than a copy, in HashMap order.
        return categoryMap.values();
    }

    public final AddOnCategoryItem getMyItemsCategory() {
        return myItemsCategory;
    }

}

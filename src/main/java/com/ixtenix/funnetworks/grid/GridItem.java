/*
 * Holds one gallery item's id, title, image URL, description and action URL as strings. They are
 * set only through the five-argument constructor and read through final getters, and nothing in
 * the class changes them afterwards.
 */
package com.ixtenix.funnetworks.grid;

/**
 * Gallery item holder.
 */
public final class GridItem {

    /**
     * Leaves every field null, and no setter exists to fill them later.
     */
    public GridItem() {
    }

    public GridItem(String id, String title, String imageUrl, String description, String actionUrl) {
        super();
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
        this.actionUrl = actionUrl;
    }

    private String id;
    private String title;
    private String imageUrl;
    private String actionUrl;
    private String description;

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getActionUrl() {
        return actionUrl;
    }

    public final String getDescription() {
        return description;
    }

}

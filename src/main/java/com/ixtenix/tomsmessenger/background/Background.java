package com.ixtenix.tomsmessenger.background;

/**
 * Background interface.
 */
public interface Background {

    /**
     * The ID is the key BackgroundManager stores and persists, so it must be unique among
     * backgrounds.
     */
    String getId();

    /**
     * Returns drawable/asset resource name.
     */
    String getResourceName();

    /**
     * Returns background type.
     */
    String getType();

    /**
     * Returns sort index.
     */
    int getSortIndex(boolean isUseHiResImage);
}

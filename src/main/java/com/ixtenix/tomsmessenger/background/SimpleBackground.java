/*
 * Background with a fixed ID and resource name, where the ID also serves as its type.
 */
package com.ixtenix.tomsmessenger.background;

/**
 * Simple base implementation of background interface.
 */
public class SimpleBackground implements Background {

    private final String id;
    private final String resourceName;

    private final int trueIndex = 0;
    private final int falseIndex = 1;

    public SimpleBackground(String id, String resourceName) {
        this.id = id;
        this.resourceName = resourceName;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getResourceName() {
        return resourceName;
    }

    @Override
    public final String getType() {
        return id;
    }

    @Override
    public final int getSortIndex(boolean isUseHiResImage) {
        // Returns 0 when hi-res images are used and 1 otherwise, the same for every instance.
        return isUseHiResImage ? trueIndex : falseIndex;
    }
}

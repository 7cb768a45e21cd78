/*
 * Preset background whose resource name is the ID prefixed with "bg_", e.g. "beach" gives
 * "bg_beach".
 */
package com.ixtenix.tomsmessenger.background;

/**
 * Preset background.
 */
public final class PresetBackground extends SimpleBackground {

    public PresetBackground(String id) {
        super(id, "bg_" + id);
    }
}

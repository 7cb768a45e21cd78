/*
 * Receives each analysed block's index, its level and a copy of its samples.
 */
package com.ixtenix.engine.pitch;

public interface SegmentListener {
    void onBlockReady(int block, int level, short[] samples);
}

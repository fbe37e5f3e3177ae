/*
 * Immutable once built. By the stated offset, 120 BPM is progress 100 and 400 BPM is the top value
 * 380.
 */
package com.garrorix.aaw.metronome.entity;

/**
 * The rhythm page's progress (0..380, BPM less 20), and whether the thumb and the beat are to
 * follow it.
 */
public class RhythmBpmModel {
    private final int progress;
    private final boolean needChange;

    public RhythmBpmModel(int progress, boolean needChange) {
        this.progress = progress;
        this.needChange = needChange;
    }

    public int getProgress() {
        return progress;
    }

    public boolean getNeedChange() {
        return needChange;
    }
}

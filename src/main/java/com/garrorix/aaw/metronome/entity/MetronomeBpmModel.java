/*
 * Mutable holder of three ints; the setters store any value unchecked, so ranges are up to the
 * code that fills and reads it.
 */
package com.garrorix.aaw.metronome.entity;

/**
 * The metronome's tempo in BPM and its time signature.
 */
public class MetronomeBpmModel {
    private int progress;
    /**
     * The two halves of the time signature, e.g. 3 and 8 for 3/8.
     */
    private int timeNumerator;
    private int timeDenominator;

    public MetronomeBpmModel(int progress, int timeNumerator, int timeDenominator) {
        this.progress = progress;
        this.timeNumerator = timeNumerator;
        this.timeDenominator = timeDenominator;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTimeNumerator() {
        return timeNumerator;
    }

    public void setTimeNumerator(int timeNumerator) {
        this.timeNumerator = timeNumerator;
    }

    public int getTimeDenominator() {
        return timeDenominator;
    }

    public void setTimeDenominator(int timeDenominator) {
        this.timeDenominator = timeDenominator;
    }
}

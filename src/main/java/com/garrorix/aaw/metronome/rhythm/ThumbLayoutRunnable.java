/*
 * Measures the thumb's track once the rhythm frame is laid out, then sets the first BPM value and
 * enables dragging. The height goes into the holder shared with RhythmFragment's observer, so the
 * progress set right after lets the observer place the thumb and set the interval. It then gives
 * ThumbTouchListener access to the same holders.
 */
package com.garrorix.aaw.metronome.rhythm;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrorix.aaw.metronome.ViewIds;
import com.garrorix.aaw.metronome.entity.RhythmBpmModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import kotlin.jvm.internal.Ref;

final class ThumbLayoutRunnable implements Runnable {

    final RhythmFragment fragment;
    final Ref.IntRef trackHeight;
    final Ref.FloatRef thumbY;

    ThumbLayoutRunnable(RhythmFragment fragment, Ref.IntRef trackHeight, Ref.FloatRef thumbY) {
        this.fragment = fragment;
        this.trackHeight = trackHeight;
        this.thumbY = thumbY;
    }

    @Override
    public void run() {
        // The thumb can travel over the rhythm area minus the start button and the thumb itself
        FrameLayout flRhythm = (FrameLayout) fragment.getCachedView(ViewIds.fl_rhythm);
        trackHeight.element = flRhythm.getHeight();
        QMUIAlphaImageButton qibStart = (QMUIAlphaImageButton) fragment.getCachedView(ViewIds.qib_start);
        trackHeight.element = trackHeight.element - qibStart.getHeight();
        ImageView ivThumb = (ImageView) fragment.getCachedView(ViewIds.iv_rhythm_thumb);
        // For example, a frame of 1000 minus a 160 button and an 80 thumb leaves 760 pixels for
        // the thumb's top edge.
        trackHeight.element = trackHeight.element - ivThumb.getHeight();
        // Progress 100 is 120 BPM; true makes the observer move the thumb and set the 500 ms
        // interval.
        fragment.bpmModel.setValue(new RhythmBpmModel(100, true));
        // Attached after the track is measured, since drag progress divides by its height.
        ivThumb.setOnTouchListener(new ThumbTouchListener(this));
    }
}

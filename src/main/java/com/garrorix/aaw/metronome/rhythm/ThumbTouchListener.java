/*
 * Turns vertical drags on the thumb into BPM progress. A press stores the touch's Y inside the
 * thumb in the shared thumbY holder. Each move shifts the thumb by the change from that point,
 * clamps it to 0..trackHeight and publishes the progress without moving the thumb again. Release
 * recomputes intervalMillis and restarts the beat if it is running.
 */
package com.garrorix.aaw.metronome.rhythm;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garrorix.aaw.metronome.ViewIds;
import com.garrorix.aaw.metronome.entity.RhythmBpmModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

final class ThumbTouchListener implements View.OnTouchListener {

    final ThumbLayoutRunnable runnable;

    ThumbTouchListener(ThumbLayoutRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float offsetY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch Y is relative to the thumb, which moves with the finger, so this anchor
                // holds for the whole drag.
                runnable.thumbY.element = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY = offsetY - runnable.thumbY.element;
                int progress;
                ImageView ivRhythmThumb = (ImageView) runnable.fragment.getCachedView(ViewIds.iv_rhythm_thumb);
                // The top of the track is the fastest setting, 380 (400 BPM), and the bottom is 0
                // (20 BPM).
                if (ivRhythmThumb.getY() + offsetY < 0) {
                    ivRhythmThumb.setY(0);
                    progress = 380;
                } else {
                    if (ivRhythmThumb.getY() + offsetY > runnable.trackHeight.element) {
                        ivRhythmThumb.setY(runnable.trackHeight.element);
                        progress = 0;
                    } else {
                        ivRhythmThumb.setY(ivRhythmThumb.getY() + offsetY);
                        // For example, a thumb at 380 on a 760 track gives 380 - 190 = 190, which
                        // is 210 BPM.
                        progress = 380 - (int) (ivRhythmThumb.getY() / runnable.trackHeight.element * 380);
                    }
                }
                // false: the thumb is already placed, and the beat restarts only on release.
                runnable.fragment.bpmModel.setValue(new RhythmBpmModel(progress, false));
                break;
            case MotionEvent.ACTION_UP:
                RhythmBpmModel selection = runnable.fragment.bpmModel.getValue();
                int bpm = selection.getProgress() + 20;
                // For example, progress 190 gives 210 BPM and (long) 285.7 = 285 ms.
                runnable.fragment.intervalMillis = (long) (60 / (float) bpm * 1000);

                QMUIAlphaImageButton qibStart = (QMUIAlphaImageButton) runnable.fragment.getCachedView(ViewIds.qib_start);
                if (qibStart.isSelected()) {
                    runnable.fragment.startBeat();
                }
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}

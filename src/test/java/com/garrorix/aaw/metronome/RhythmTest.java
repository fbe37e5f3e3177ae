/*
 * Tests the rhythm page after switching to its tab. Its beat starts from a posted task, so setup
 * runs looper tasks one at a time until the start button is selected. Setup also measures track,
 * the thumb's travel: the frame height less the start button and thumb heights. The swing
 * animation on the frame lasts one beat, and the thumb's top sits at track − track / 380 ×
 * progress, so 400 BPM puts it at 0 and 20 BPM at track.
 */
package com.garrorix.aaw.metronome;

import static com.garrorix.aaw.metronome.App.bpm;
import static com.garrorix.aaw.metronome.App.idle;
import static com.garrorix.aaw.metronome.App.image;
import static com.garrorix.aaw.metronome.App.played;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.garrorix.aaw.metronome.activity.MainActivity;
import com.garrorix.aaw.metronome.rhythm.RhythmFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RhythmTest {

    private MainActivity activity;
    private RhythmFragment page;
    private View root;
    private ImageView start;
    private View thumb;
    private float track;

    @Before
    public void open() {
        activity = App.startAgreed();
        activity.findViewById(R.id.tab_rhythm).performClick();
        page = App.page(activity, RhythmFragment.class);
        root = page.getView();
        start = root.findViewById(R.id.qib_start);
        thumb = root.findViewById(R.id.iv_rhythm_thumb);
        untilStarted();
        track = root.findViewById(R.id.fl_rhythm).getHeight() - start.getHeight() - thumb.getHeight();
    }

    /** Runs the main looper up to the posted start of the beat. */
    private void untilStarted() {
        // Stops as soon as the beat has started, so no later task runs before a test begins.
        while (!start.isSelected()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private int ticks() {
        return played(page, R.raw.tone1);
    }

    private int accents() {
        return played(page, R.raw.tone1_1);
    }

    private Animation swing() {
        return root.findViewById(R.id.fl_rhythm).getAnimation();
    }

    @Test
    public void swingsAndPlaysUntilStoppedOrHidden() {
        assertTrue(start.isSelected());
        assertEquals(R.mipmap.ic_rhythm_pause, image(start));
        assertTrue(swing() instanceof RotateAnimation);
        // At 120 BPM one beat and one swing both last 60000 / 120 = 500 ms.
        assertEquals(500, swing().getDuration());
        assertEquals(1, accents());
        idle(1750);
        assertEquals(3, ticks());
        assertEquals(1, accents());
        idle(500);
        assertEquals(2, accents());

        start.performClick();
        assertFalse(start.isSelected());
        assertEquals(R.mipmap.ic_rhythm_start, image(start));
        assertNull(swing());
        idle(2000);
        assertEquals(3, ticks());

        start.performClick();
        untilStarted();
        assertNotNull(swing());
        assertEquals(3, accents());

        // Hiding the page stops it just as a stop click does: no swing and no more tones.
        activity.findViewById(R.id.tab_metronome).performClick();
        idle(1000);
        assertFalse(start.isSelected());
        assertNull(swing());
        assertEquals(3, ticks());
    }

    @Test
    public void buttonsMoveThumbAndRestartBeat() {
        assertEquals("120", bpm(root));
        // 120 BPM is progress 100, so the thumb sits 100 / 380 of the track above the bottom.
        assertEquals(track - track / 380 * 100, thumb.getY(), 0.5f);

        root.findViewById(R.id.qib_add).performClick();
        assertEquals("121", bpm(root));
        assertEquals(track - track / 380 * 101, thumb.getY(), 0.5f);
        // 60000 / 121 = 495.8, and the swing lasts 495 ms with the fraction dropped; the next tick
        // comes 495 ms later.
        assertEquals(495, swing().getDuration());
        int ticks = ticks();
        idle(495);
        assertEquals(ticks + 1, ticks());

        View add = root.findViewById(R.id.qib_add);
        while (add.isEnabled()) {
            add.performClick();
        }
        assertEquals("400", bpm(root));
        assertEquals(0, thumb.getY(), 0.5f);
        View reduce = root.findViewById(R.id.qib_reduce);
        while (reduce.isEnabled()) {
            reduce.performClick();
        }
        assertEquals("20", bpm(root));
        assertEquals(track, thumb.getY(), 0.5f);
    }

    @Test
    public void dragSetsTempoByPositionAppliedOnRelease() {
        // Moves the thumb to half the track, which is progress 190, or 210 BPM. The label follows
        // at once, but the beat keeps 500 ms until release gives 60000 / 210 = 285 ms.
        drag(track / 2 - thumb.getY(), false);
        assertEquals("210", bpm(root));
        assertEquals(500, swing().getDuration());
        release();
        assertEquals(285, swing().getDuration());

        // Ten tracks up or down clamp the tempo at 400 and 20, whose beats last 150 and 3000 ms.
        drag(-10 * track, true);
        assertEquals("400", bpm(root));
        assertEquals(0, thumb.getY(), 0.5f);
        assertEquals(150, swing().getDuration());

        drag(10 * track, true);
        assertEquals("20", bpm(root));
        assertEquals(track, thumb.getY(), 0.5f);
        assertEquals(3000, swing().getDuration());
    }

    private void drag(float dy, boolean thenRelease) {
        long now = SystemClock.uptimeMillis();
        // Touch points are in the thumb's own coordinates; one move from (5, 5) to (5, 5 + dy)
        // shifts it by dy.
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 5 + dy, 0));
        if (thenRelease) {
            release();
        }
    }

    private void release() {
        long now = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}

/*
 * Tests the metronome page right after consent, when it already plays at 120 BPM in 4/4. Tones are
 * counted from the page's SoundPool, tone1 for a tick and tone1_1 for the accent opening each bar.
 * The clock moves only through idle, so each assert is a count at a known time. Helpers time
 * tones, drag the dial round its rim and pick wheel values.
 */
package com.garrorix.aaw.metronome;

import static com.garrorix.aaw.metronome.App.bpm;
import static com.garrorix.aaw.metronome.App.idle;
import static com.garrorix.aaw.metronome.App.image;
import static com.garrorix.aaw.metronome.App.played;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorix.aaw.metronome.rhythm.MetronomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {

    private MetronomeFragment page;
    private View root;

    @Before
    public void open() {
        page = App.page(App.startAgreed(), MetronomeFragment.class);
        root = page.getView();
    }

    private int ticks() {
        return played(page, R.raw.tone1);
    }

    private int accents() {
        return played(page, R.raw.tone1_1);
    }

    private boolean highlighted(int beat) {
        RecyclerView cells = root.findViewById(R.id.recycler_metronome);
        return cells.findViewHolderForAdapterPosition(beat).itemView.isSelected();
    }

    /** The host adds up to one frame's delay to each beat that redraws the beat cells. */
    private static final double FRAME = 16;

    /** Milliseconds between the next two tones. */
    private long beatInterval() {
        long[] at = new long[2];
        // Starts from the current count, so a tone heard before the call is not one of the two; 5
        // ms polling makes both times late alike.
        for (int found = 0, before = ticks() + accents(); found < 2; ) {
            idle(5);
            if (ticks() + accents() > before) {
                at[found++] = SystemClock.uptimeMillis();
                before = ticks() + accents();
            }
        }
        return at[1] - at[0];
    }

    @Test
    public void playsTicksAndAccentAndStops() {
        ImageView start = root.findViewById(R.id.qib_start);
        assertTrue(start.isSelected());
        assertEquals(R.mipmap.ic_metronome_pause, image(start));
        assertEquals(1, accents());
        assertEquals(0, ticks());

        // Beats fall every 500 ms: by 1750 the beats at 500, 1000 and 1500 have ticked, and at
        // 2000 the next bar opens with an accent. The cell asserted each time is the one before
        // the beat last heard.
        idle(1750);
        assertEquals(3, ticks());
        assertEquals(1, accents());
        assertTrue(highlighted(2));
        idle(500);
        assertEquals(2, accents());
        assertTrue(highlighted(3));
        assertFalse(highlighted(0));

        start.performClick();
        assertFalse(start.isSelected());
        assertEquals(R.mipmap.ic_metronome_start, image(start));
        idle(2000);
        assertEquals(3, ticks());
        assertEquals(2, accents());

        start.performClick();
        assertTrue(start.isSelected());
        assertEquals(3, accents());
        idle(200);
        start.performClick();
        // A stop and start mid-beat restarts the beat, and the next two tones are still 500 ms
        // apart.
        start.performClick();
        assertEquals(500, beatInterval(), FRAME);
    }

    @Test
    public void buttonsChangeTempoWithinBounds() {
        View add = root.findViewById(R.id.qib_add);
        View reduce = root.findViewById(R.id.qib_reduce);
        add.performClick();
        assertEquals("121", bpm(root));
        for (int i = 0; i < 79; i++) {
            add.performClick();
        }
        assertEquals("200", bpm(root));
        // At 200 BPM a beat is 60000 / 200 = 300 ms.
        idle(600);
        assertEquals(300, beatInterval(), FRAME);

        // Tempo stays within 20 to 400: each button disables itself at its end, and moving off the
        // bottom enables add again.
        while (add.isEnabled()) {
            add.performClick();
        }
        assertEquals("400", bpm(root));
        while (reduce.isEnabled()) {
            reduce.performClick();
        }
        assertEquals("20", bpm(root));
        assertTrue(add.isEnabled());
    }

    @Test
    public void dialDragPastEitherEndIsClamped() {
        View dial = root.findViewById(R.id.metronome_view);
        // Four turns pass the top, and the value stops at 400 instead of wrapping; a beat there is
        // 60000 / 400 = 150 ms.
        drag(dial, 4);
        assertEquals("400", bpm(root));
        assertFalse(root.findViewById(R.id.qib_add).isEnabled());
        idle(600);
        assertEquals(150, beatInterval(), FRAME);

        drag(dial, -5);
        assertEquals("20", bpm(root));
        assertFalse(root.findViewById(R.id.qib_reduce).isEnabled());
    }

    @Test
    public void dialStaysSquareInAnyParent() {
        View dial = root.findViewById(R.id.metronome_view);
        dial.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST));
        assertEquals(300, dial.getMeasuredWidth());
        assertEquals(300, dial.getMeasuredHeight());
        // Even an exact height of 500 is overridden, since the dial sets its height to its width.
        dial.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        assertEquals(300, dial.getMeasuredHeight());
    }

    /** Drags around the dial's rim for the given number of turns, clockwise when positive. */
    private static void drag(View dial, double turns) {
        float r = dial.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r, 0, 0));
        // 36 steps of 10 degrees make one turn, measured clockwise from the top; for example 90
        // degrees lands at (2r, r), the right edge.
        int steps = (int) Math.abs(turns * 36);
        for (int i = 1; i <= steps; i++) {
            double angle = Math.toRadians(Math.signum(turns) * i * 10);
            dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                    r + r * (float) Math.sin(angle), r - r * (float) Math.cos(angle), 0));
        }
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r, 0, 0));
    }

    @Test
    public void timeSignatureSetsBeatsAndAccent() {
        root.findViewById(R.id.qtv_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker numerator = dialog.findViewById(R.id.wheel_view1);
        NumberPicker denominator = dialog.findViewById(R.id.wheel_view2);
        // The numerator wheel offers 16 values and the denominator offers 1, 2, 4 and 8, both
        // starting at 4 for 4/4; positions 2 and 3 show 3 and 8.
        assertEquals(16, numerator.getDisplayedValues().length);
        assertEquals("4", numerator.getDisplayedValues()[numerator.getValue()]);
        assertEquals(Arrays.asList("1", "2", "4", "8"), Arrays.asList(denominator.getDisplayedValues()));
        assertEquals("4", denominator.getDisplayedValues()[denominator.getValue()]);

        pick(numerator, 2);
        pick(denominator, 3);
        assertEquals("3/8", ((TextView) root.findViewById(R.id.qtv_time)).getText().toString());
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.recycler_metronome)).getAdapter().getItemCount());

        int accents = accents();
        // The beat keeps 500 ms after the change: of the beats at 500 to 3000 ms, every third, at
        // 1500 and 3000, is an accent, and the other four are ticks.
        idle(3300);
        assertEquals(accents + 2, accents());
        assertEquals(4, ticks());
    }

    /** Picks an item on a wheel as the user does. */
    private static void pick(NumberPicker wheel, int position) {
        int old = wheel.getValue();
        // setValue does not call the change listener, so the helper calls it with the old and new
        // values as a user's scroll would.
        wheel.setValue(position);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, position);
    }
}

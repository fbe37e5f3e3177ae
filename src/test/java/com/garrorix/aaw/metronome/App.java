/*
 * Shared test steps: a started app always passes the consent dialog by its positive button, and
 * time moves only when a test advances the main looper, so every beat, redraw and posted task
 * happens inside idle calls.
 */
package com.garrorix.aaw.metronome;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorix.aaw.metronome.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts the app as a user does, and reads what a page shows and plays. */
final class App {

    static MainActivity startAgreed() {
        return startAgreed(Robolectric.buildActivity(MainActivity.class));
    }

    static MainActivity startAgreed(ActivityController<MainActivity> app) {
        MainActivity activity = app.setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Runs the tasks already due without moving the clock, so the pages added by the consent
        // click are in place.
        idle(0);
        return activity;
    }

    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How often the page has played the sound of the raw resource, since it was opened. */
    static int played(Fragment page, int rawId) {
        // Reads the page's private field named soundPool, so renaming that field breaks every tone
        // count.
        SoundPool pool = ReflectionHelpers.getField(page, "soundPool");
        return shadowOf(pool).getResourcePlaybacks(rawId).size();
    }

    static String bpm(View page) {
        return ((TextView) page.findViewById(R.id.tv_bpm)).getText().toString();
    }

    /**
     * Gives the resource id the drawable was made from, so icons compare by id.
     */
    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}

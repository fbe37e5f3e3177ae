/*
 * Walks the app as a user would and records it. It prints the consent text, saves the dialog and
 * accepts it, lets the metronome page run, then logs and saves that page; it then taps the rhythm
 * tab and does the same. Native graphics mode makes draw produce real pixels, so the saved PNGs
 * show what the screen holds.
 */
package com.garrorix.aaw.metronome;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorix.aaw.metronome.activity.MainActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in its host here, Robolectric, as a person would use it, and saves what each
 * screen shows under target/. Not part of the test run: README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("consent: " + ((TextView) consent.findViewById(R.id.message)).getText());
        save(consent.getWindow().getDecorView(), "consent");
        consent.findViewById(R.id.positive).performClick();

        // 2100 ms lets the page start and play a few beats before it is captured, so the log shows
        // the playing state.
        App.idle(2100);
        print(activity, "metronome", R.id.topbar);
        save(activity.getWindow().getDecorView(), "metronome");

        activity.findViewById(R.id.tab_rhythm).performClick();
        App.idle(2100);
        print(activity, "rhythm", R.id.qtt_top_bar);
        save(activity.getWindow().getDecorView(), "rhythm");
    }

    /**
     * Only the page that is not hidden is logged; the top bar id differs per page, and a page
     * without qtv_time leaves out the time part.
     */
    private static void print(MainActivity activity, String name, int topBarId) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            View view = page.getView();
            if (!page.isHidden() && view != null) {
                QMUITopBarLayout topBar = view.findViewById(topBarId);
                TextView time = view.findViewById(R.id.qtv_time);
                System.out.println(name + ": title " + topBar.getTopBar().getTitleView().getText()
                        + ", BPM " + ((TextView) view.findViewById(R.id.tv_bpm)).getText()
                        + (time == null ? "" : ", time " + time.getText())
                        + ", playing " + view.findViewById(R.id.qib_start).isSelected());
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        // The bitmap takes the view's laid-out size; createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }
}

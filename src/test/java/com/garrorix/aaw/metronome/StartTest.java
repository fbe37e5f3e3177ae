/*
 * Drives MainActivity under Robolectric through three flows: the consent dialog, the two document
 * links in that dialog, and switching between the metronome and rhythm tabs. Each test reads the
 * newest dialog with ShadowDialog.getLatestDialog, which always returns the most recent one shown.
 * The first test depends on its calls running in order: refusing must not be remembered, and
 * agreeing must be. Pages are checked through their top bar titles and through whether their views
 * are shown.
 */
package com.garrorix.aaw.metronome;

import static com.garrorix.aaw.metronome.App.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorix.aaw.metronome.activity.MainActivity;
import com.garrorix.aaw.metronome.activity.PrivacyActivity;
import com.garrorix.aaw.metronome.rhythm.MetronomeFragment;
import com.garrorix.aaw.metronome.rhythm.RhythmFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * setup() takes the new activity through create, start and resume, so every call returns a
     * fresh resumed MainActivity.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the title text of the QMUITopBarLayout with the given id inside page; a missing id
     * ends in a NullPointerException, and a view of another type ends in a ClassCastException.
     */
    private static String title(View page, int topBarId) {
        return ((QMUITopBarLayout) page.findViewById(topBarId)).getTopBar().getTitleView().getText().toString();
    }

    @Test
    public void consentIsAskedUntilAgreedAndRefusingCloses() {
        MainActivity refused = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // While consent is pending, a tab click must add no fragment, so the tabs do nothing until
        // the user agrees.
        refused.findViewById(R.id.tab_rhythm).performClick();
        assertTrue(refused.getSupportFragmentManager().getFragments().isEmpty());
        consent.findViewById(R.id.negtive).performClick();
        assertTrue(refused.isFinishing());

        MainActivity agreed = start();
        Dialog asked = ShadowDialog.getLatestDialog();
        // A different dialog on the second start shows that the refusal was not stored and the
        // user is asked again.
        assertNotSame(consent, asked);
        asked.findViewById(R.id.positive).performClick();
        assertFalse(asked.isShowing());
        List<Fragment> pages = agreed.getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        assertEquals("节拍器", title(pages.get(0).getView(), R.id.topbar));

        // After agreeing, a third start shows no new dialog, because the latest dialog is still
        // the one from the agreed start; the metronome page then appears directly.
        MainActivity again = start();
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertTrue(App.page(again, MetronomeFragment.class).getView().isShown());
    }

    @Test
    public void consentLinksOpenTheirDocuments() {
        MainActivity activity = start();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links are expected, and each one is checked in turn below.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String title = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(message);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            // The link whose text equals 用户协议 must send type 1 and any other link 0; the default
            // of -1 would expose a missing extra.
            assertEquals(title.equals("用户协议") ? 1 : 0, intent.getIntExtra("type", -1));

            // Building from the captured intent gives the document activity the same extras the
            // link sent.
            PrivacyActivity document = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(title, title(document.getWindow().getDecorView(), R.id.privacy_top_bar));
            int content = title.equals("用户协议") ? R.string.user_agreement_content : R.string.privacy_policy_content;
            assertEquals(document.getString(content),
                    ((TextView) document.findViewById(R.id.privacy_content)).getText().toString());
        }
    }

    @Test
    public void tabsShowOnePageAndStopTheHiddenOneAndLeavingEndsBoth() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = App.startAgreed(app);
        MetronomeFragment metronome = App.page(activity, MetronomeFragment.class);
        View metronomeStart = metronome.getView().findViewById(R.id.qib_start);
        activity.findViewById(R.id.tab_rhythm).performClick();
        RhythmFragment rhythm = App.page(activity, RhythmFragment.class);
        assertFalse(metronome.getView().isShown());
        assertTrue(rhythm.getView().isShown());
        assertEquals("节奏器", title(rhythm.getView(), R.id.qtt_top_bar));
        assertTrue(activity.findViewById(R.id.tab_rhythm).isSelected());
        // The wait gives the hidden metronome time to react, so the next check shows that hiding
        // its page cleared the start control's selection.
        idle(1000);
        assertFalse(metronomeStart.isSelected());

        activity.findViewById(R.id.tab_metronome).performClick();
        assertTrue(metronome.getView().isShown());
        assertFalse(rhythm.getView().isShown());
        // The start control is selected again, so coming back to the tab resumes the metronome.
        assertTrue(metronomeStart.isSelected());

        // The controller runs the rest of the lifecycle, and the wait lets teardown work finish
        // before the destroyed state is checked.
        app.pause().stop().destroy();
        idle(1000);
        assertTrue(activity.isDestroyed());
    }
}

package com.garrorix.aaw.metronome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorix.aaw.metronome.activity.MainActivity;
import com.garrorix.aaw.metronome.activity.PrivacyActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void consentIsAskedOnceAndRefusingCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        consent.findViewById(R.id.negtive).performClick();
        assertTrue(activity.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consentAgain = ShadowDialog.getLatestDialog();
        assertNotSame(consent, consentAgain);
        consentAgain.findViewById(R.id.positive).performClick();
        assertFalse(consentAgain.isShowing());
        assertEquals("节拍器", titleOf(again));

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(consentAgain, ShadowDialog.getLatestDialog());
        assertEquals("节拍器", titleOf(third));
    }

    private static String titleOf(MainActivity activity) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        QMUITopBarLayout topBar = pages.get(0).getView().findViewById(R.id.topbar);
        return topBar.getTopBar().getTitleView().getText().toString();
    }
}

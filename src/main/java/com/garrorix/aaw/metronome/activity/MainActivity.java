/*
 * Keeps both page fragments for the activity's whole life and pairs them by index with the two tab
 * views: index 0 is the metronome page and 1 the rhythm page. Nothing is attached until consent
 * resolves. Then showPages wires the tabs and calls showPage, which in one transaction marks the
 * tapped tab selected, hides every other added page, and shows or first adds the chosen one.
 */
package com.garrorix.aaw.metronome.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garrorix.aaw.metronome.R;
import com.garrorix.aaw.metronome.rhythm.MetronomeFragment;
import com.garrorix.aaw.metronome.rhythm.RhythmFragment;
import com.garrorix.aaw.metronome.view.PrivacyDialog;

/**
 * Asks for the privacy consent on first start, then holds the metronome and rhythm pages, switched
 * by two tabs. The page not shown is hidden.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * showPage walks pages.length but reads tabs[i], so the two arrays must keep the same length
     * and order.
     */
    private final Fragment[] pages = {new MetronomeFragment(), new RhythmFragment()};
    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new View[]{findViewById(R.id.tab_metronome), findViewById(R.id.tab_rhythm)};
        boolean asked = PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                showPages();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        });
        // When showPrivacy returns false, no answer is awaited and the pages open at once;
        // otherwise they wait for the positive click, and a negative click closes the activity.
        if (!asked) {
            showPages();
        }
    }

    /** Once consent is given: the tabs switch pages, and the metronome page shows first. */
    private void showPages() {
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showPage(index));
        }
        showPage(0);
    }

    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            tabs[i].setSelected(i == index);
            if (i != index) {
                if (pages[i].isAdded()) {
                    transaction.hide(pages[i]);
                }
            } else if (pages[i].isAdded()) {
                transaction.show(pages[i]);
            } else {
                // A page is added when it is first shown, so that it is laid out visible.
                transaction.add(R.id.page_container, pages[i]);
            }
        }
        transaction.commitNow();
    }
}

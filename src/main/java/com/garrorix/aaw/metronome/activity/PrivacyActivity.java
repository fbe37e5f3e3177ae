/*
 * Opened through start, which puts the type in the intent; onCreate reads it back once and chooses
 * both title and body from the same flag, so the two always match.
 */
package com.garrorix.aaw.metronome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrorix.aaw.metronome.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Shows the user agreement (type 1) or the privacy policy (type 0) under its title.
 */
public class PrivacyActivity extends AppCompatActivity {

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // A missing extra defaults to 0, and any value other than 1, such as 2, shows the privacy
        // policy.
        boolean agreement = getIntent().getIntExtra("type", 0) == 1;
        ((QMUITopBarLayout) findViewById(R.id.privacy_top_bar)).setTitle(agreement ? R.string.user_agreement : R.string.privacy_policy);
        ((TextView) findViewById(R.id.privacy_content)).setText(agreement ? R.string.user_agreement_content : R.string.privacy_policy_content);
    }
}

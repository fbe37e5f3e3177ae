/*
 * Acts as a screen with no layout of its own: it opens the system document picker for images and
 * videos with multiple selection allowed. Once that answers, it builds one list, the Uris carried
 * in by the starting intent's PickerMediaParameter followed by the new picks, and then finishes.
 */
package com.garrorix.aaw.metronome.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrorix.aaw.metronome.entity.PickerMediaParameter;

import java.util.ArrayList;

/**
 * Lets the user pick images or videos in the system picker. Finishes with result code 1000 and the
 * Uris already picked followed by the new ones under "PickerMediaOptions"; a cancelled pick
 * finishes without that code.
 */
public class PickerMediaActivity extends AppCompatActivity {

    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the earlier picker is still open and its
        // answer still reaches onActivityResult.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"})
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A wrong request code, a result other than OK or missing data skips setResult, so the
        // caller gets the default cancelled code and no list.
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> picked = new ArrayList<>();
            PickerMediaParameter parameter = getIntent().getParcelableExtra("PickerMediaOptions");
            if (parameter != null && parameter.getPickerData() != null) {
                picked.addAll(parameter.getPickerData());
            }
            ClipData clipData = data.getClipData();
            // Several picks come back as ClipData, and a single one may come only through getData;
            // e.g. prior [A] and clip [B, C] give [A, B, C].
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    picked.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
            setResult(1000, new Intent().putParcelableArrayListExtra("PickerMediaOptions", picked));
        }
        finish();
    }
}

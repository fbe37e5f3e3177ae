/*
 * Adapts the activity-result API to a media picker screen: createIntent packs the parameter into
 * the launch intent and remembers its request code, and parseResult wraps any returned list
 * together with that code. The request code lives in the contract instance, so the result carries
 * the code from the most recent createIntent call, or 1001 if none was given.
 */
package com.garrorix.aaw.metronome.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.garrorix.aaw.metronome.activity.PickerMediaActivity;
import com.garrorix.aaw.metronome.entity.PickerMediaParameter;
import com.garrorix.aaw.metronome.entity.PickerMediaResult;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    private int requestCode = 1001;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        Intent intent = new Intent(context, PickerMediaActivity.class);
        if (input != null) {
            requestCode = input.getRequestCode();
            intent.putExtra("PickerMediaOptions", input);
            intent.putExtra("PickerMedia", input.getPickerData());
        }
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        PickerMediaResult pickerMediaResult = new PickerMediaResult(requestCode);
        // Only result code 1000 counts as success; any other code, or a missing or empty list,
        // yields a result with no data.
        if (resultCode == 1000 && intent != null) {
            // The returned list is read under the same key used to pass the parameter object in.
            ArrayList result = intent.getParcelableArrayListExtra("PickerMediaOptions");

            if (result != null && result.size() > 0) {
                pickerMediaResult.addData(result);
            }

        }

        return pickerMediaResult;
    }
}

/*
 * Checks the media pick round trip and how ProgressView fills. The pick helper does by hand what
 * the system would: the host launches PickerMediaContract with one Uri already picked, and the
 * intent it started opens a real PickerMediaActivity. That activity's request to the system picker
 * is answered, and its result code and intent go back to the host, whose callback keeps the
 * PickerMediaResult.
 */
package com.garrorix.aaw.metronome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.garrorix.aaw.metronome.activity.MainActivity;
import com.garrorix.aaw.metronome.activity.PickerMediaActivity;
import com.garrorix.aaw.metronome.entity.PickerMediaParameter;
import com.garrorix.aaw.metronome.entity.PickerMediaResult;
import com.garrorix.aaw.metronome.view.PickerMediaContract;
import com.garrorix.aaw.metronome.view.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAndProgressTest {

    private static final Uri PICKED_BEFORE = Uri.parse("content://media/external/images/1");

    /** Launches the contract from the app's activity and answers the system picker. */
    private static PickerMediaResult pick(int resultCode, Intent answer) {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-slot array lets the lambda hand the result out; the callback has run by the time
        // receiveResult returns.
        PickerMediaResult[] result = new PickerMediaResult[1];
        host.getActivityResultRegistry().register("pick", new PickerMediaContract(), r -> result[0] = r)
                .launch(new PickerMediaParameter(7, new ArrayList<>(Collections.singletonList(PICKED_BEFORE))));
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;

        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, request).setup().get();
        ShadowActivity shadowPicker = shadowOf(picker);
        Intent system = shadowPicker.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        assertTrue(system.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // No system picker runs; receiveResult delivers the given code and intent to
        // onActivityResult directly.
        shadowPicker.receiveResult(system, resultCode, answer);
        assertTrue(picker.isFinishing());

        // On a cancel the picker never called setResult, so this passes the default cancelled code
        // with a null intent.
        shadowOf(host).receiveResult(request, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        return result[0];
    }

    @Test
    public void pickedMediaFollowThoseAlreadyPicked() {
        Uri image = Uri.parse("content://media/external/images/2");
        Uri video = Uri.parse("content://media/external/video/3");
        // Two clip items stand for a multiple selection; the test expects them after
        // PICKED_BEFORE, in this order.
        ClipData clip = ClipData.newRawUri("", image);
        clip.addItem(new ClipData.Item(video));
        Intent answer = new Intent();
        answer.setClipData(clip);
        PickerMediaResult result = pick(Activity.RESULT_OK, answer);
        assertEquals(7, result.getRequestCode());
        assertEquals(Arrays.asList(PICKED_BEFORE, image, video), result.getData());
    }

    @Test
    public void cancelledPickGivesNoData() {
        PickerMediaResult result = pick(Activity.RESULT_CANCELED, null);
        assertEquals(7, result.getRequestCode());
        assertTrue(result.getData().isEmpty());
    }

    @Test
    public void progressFillsItsShareOfTheWidth() {
        // The activity is built but never created, since the view needs only a context.
        ProgressView view = new ProgressView(Robolectric.buildActivity(MainActivity.class).get());
        view.layout(0, 0, 200, 10);
        Bitmap bitmap = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
        view.setProgress(40);
        view.draw(new Canvas(bitmap));
        // At progress 40 of a 200-pixel width the fill ends at 80, so pixel 78 lies inside and 81
        // outside, with room for the edge pixel; red is the fill before any setColor.
        assertEquals(Color.RED, bitmap.getPixel(78, 5));
        assertEquals(0, bitmap.getPixel(81, 5));

        view.setColor(Color.BLUE);
        view.setProgress(75);
        // Clears the red fill so the next asserts see only the new draw: 75 puts the edge at 150,
        // checked at 148 and 151.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(148, 5));
        assertEquals(0, bitmap.getPixel(151, 5));
    }
}

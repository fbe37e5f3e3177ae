/*
 * Holds the request code and a list that starts empty and only grows through addData, so a pick
 * that adds nothing still gives an empty list, never null.
 */
package com.garrorix.aaw.metronome.entity;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * What PickerMediaContract gives back: the request code and the picked media Uris.
 */
public class PickerMediaResult {
    private final int requestCode;
    private final List<Uri> data = new ArrayList<>();

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addData(List<Uri> list) {
        data.addAll(list);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<Uri> getData() {
        return data;
    }
}

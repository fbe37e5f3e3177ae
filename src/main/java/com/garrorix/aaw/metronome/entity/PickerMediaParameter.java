/*
 * Carries a request code and a Uri list across an Intent as a Parcelable: writeToParcel writes the
 * code and then the list, and the Parcel constructor reads them back in that order, so the two
 * must change together.
 */
package com.garrorix.aaw.metronome.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What PickerMediaContract hands to PickerMediaActivity: the request code, and the media Uris
 * already picked.
 */
public class PickerMediaParameter implements Parcelable {
    private final int requestCode;
    private final ArrayList<Uri> pickerData;

    public PickerMediaParameter(int requestCode, ArrayList<Uri> pickerData) {
        this.requestCode = requestCode;
        this.pickerData = pickerData;
    }

    protected PickerMediaParameter(Parcel in) {
        requestCode = in.readInt();
        // A null list written by writeTypedList reads back here as null, which is why
        // PickerMediaActivity checks getPickerData for null.
        pickerData = in.createTypedArrayList(Uri.CREATOR);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<Uri> getPickerData() {
        // Returns the stored list itself, so changes made through it show in this object.
        return pickerData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeTypedList(pickerData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
}

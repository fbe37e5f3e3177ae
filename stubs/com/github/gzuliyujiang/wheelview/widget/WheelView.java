/*
 * Stand-in for the wheel library's WheelView, which no registry reached here serves: a small
 * working wheel on the framework's NumberPicker. It shows the items of setData, selects
 * setDefaultValue, returns getCurrentItem, and calls onWheelSelected when the user picks an item.
 */
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {

    private List<?> data = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<?> data) {
        this.data = data;
        String[] labels = new String[data.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
    }

    public void setDefaultValue(Object value) {
        int position = data.indexOf(value);
        if (position >= 0) {
            setValue(position);
        }
    }

    public Object getCurrentItem() {
        return data.get(getValue());
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        // This stub passes only user value changes to onWheelSelected and never calls the other
        // three listener methods, unlike the library wheel, which also reports scrolling.
        setOnValueChangedListener((picker, oldPosition, position) -> listener.onWheelSelected(this, position));
    }
}

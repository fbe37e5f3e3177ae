/*
 * Stand-in for the wheel library's listener, which no registry reached here serves: the four
 * methods that MetronomeFragment overrides. Of them the stand-in WheelView calls onWheelSelected.
 */
package com.github.gzuliyujiang.wheelview.contract;

import com.github.gzuliyujiang.wheelview.widget.WheelView;

public interface OnWheelChangedListener {
    void onWheelScrolled(WheelView view, int offset);

    void onWheelSelected(WheelView view, int position);

    void onWheelScrollStateChanged(WheelView view, int state);

    void onWheelLoopFinished(WheelView view);
}

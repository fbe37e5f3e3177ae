/*
 * Maps each layout view id to a static field of the same name, copied from R.id, so code can reach
 * them through one class; the fields hold plain int ids, not views.
 */
package com.garrorix.aaw.metronome;

/**
 * The ids of the views that the fragments look up, each the R.id of that view in its layout.
 */
public final class ViewIds {
    public static final int topbar = R.id.topbar;
    public static final int recycler_metronome = R.id.recycler_metronome;
    public static final int qtv_time = R.id.qtv_time;
    public static final int metronome_view = R.id.metronome_view;
    public static final int qib_add = R.id.qib_add;
    public static final int qib_reduce = R.id.qib_reduce;
    public static final int qib_start = R.id.qib_start;
    public static final int tv_bpm = R.id.tv_bpm;
    public static final int wheel_view1 = R.id.wheel_view1;
    public static final int wheel_view2 = R.id.wheel_view2;
    public static final int qtt_top_bar = R.id.qtt_top_bar;
    public static final int fl_rhythm = R.id.fl_rhythm;
    public static final int iv_rhythm_thumb = R.id.iv_rhythm_thumb;

    /**
     * Private, so the class is never instantiated.
     */
    private ViewIds() {
    }
}

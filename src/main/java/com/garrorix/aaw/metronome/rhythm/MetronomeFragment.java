/*
 * Drives an on-screen metronome: a dial sets the tempo between 20 and 400 BPM, a dialog sets the
 * time signature, and a start button runs a repeating tick on the main thread that plays a sound
 * and highlights the current beat in a grid. Tempo and signature live in one shared model object,
 * and every change is pushed through a LiveData whose observer turns the tempo into the delay
 * between ticks. Starting goes through lazyLoad, which plays the first accent and schedules the
 * tick chain; each tick reschedules itself only while the start button stays selected. Views are
 * looked up through a cache that is cleared, along with pending ticks, when the view tree is
 * destroyed.
 */
package com.garrorix.aaw.metronome.rhythm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;
import com.github.gzuliyujiang.wheelview.widget.WheelView;
import com.garrorix.aaw.metronome.R;
import com.garrorix.aaw.metronome.ViewIds;
import com.garrorix.aaw.metronome.adapter.MetronomeAdapter;
import com.garrorix.aaw.metronome.base.BaseFragment;
import com.garrorix.aaw.metronome.entity.MetronomeBpmModel;
import com.garrorix.aaw.metronome.view.MetronomeView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Suppresses the lint warning for the string concatenations passed to setText below.
 */
@SuppressLint("SetTextI18n")
public final class MetronomeFragment extends BaseFragment {

    private Dialog timeDialog;
    private MetronomeAdapter adapter;

    /**
     * Shared by the dial listener, the dialog listener and the tick handler; it is mutated in
     * place and the same instance is re-sent to the LiveData on each change.
     */
    private final MetronomeBpmModel bpmModel = new MetronomeBpmModel(120,4,4);
    private final MutableLiveData<MetronomeBpmModel> bpmLiveData = new MutableLiveData<>();
    private SoundPool soundPool;
    private int tickSoundId = -1;
    private int accentSoundId = -1;
    /**
     * Counts from 0 within the bar; reset by lazyLoad and by the last beat, and read and advanced
     * only on the main thread.
     */
    private int beatIndex = 1;
    /**
     * Matches 120 BPM (60 / 120 s = 500 ms) until the observer first runs, since the LiveData
     * starts with no value.
     */
    private long tickIntervalMs = 500;
    private final TickHandler tickHandler = new TickHandler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_metronome;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.getCachedView(ViewIds.topbar)).setTitle("节拍器");
        this.adapter = new MetronomeAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 4);
        RecyclerView recycler_metronome = (RecyclerView)this.getCachedView(ViewIds.recycler_metronome);
        recycler_metronome.setLayoutManager(gridLayoutManager);
        recycler_metronome.setAdapter(this.adapter);
        QMUIAlphaTextView qtv_time = (QMUIAlphaTextView)this.getCachedView(ViewIds.qtv_time);
        qtv_time.setOnClickListener(it -> {
            this.showTimeDialog();
        });

        MetronomeView mv_progress = (MetronomeView)this.getCachedView(ViewIds.metronome_view);
        // Clamps the stored tempo to 20..400 even if the view reports more; e.g. current 405
        // disables the add button and stores 400, so the label shows 400.
        mv_progress.setOnProgressChangeListener(current -> {
            QMUIAlphaImageButton qib_add = (QMUIAlphaImageButton)this.getCachedView(ViewIds.qib_add);
            qib_add.setEnabled(current < 400);
            QMUIAlphaImageButton qib_reduce = (QMUIAlphaImageButton)this.getCachedView(ViewIds.qib_reduce);
            qib_reduce.setEnabled(current > 20);

            bpmModel.setProgress(current);
            if (current > 400){
                bpmModel.setProgress(400);
            }
            if (current < 20){
                bpmModel.setProgress(20);
            }
            TextView tv_bpm = (TextView)this.getCachedView(ViewIds.tv_bpm);
            tv_bpm.setText(bpmModel.getProgress()+"");

            this.bpmLiveData.setValue(this.bpmModel);
        });

        QMUIAlphaImageButton qib_add = (QMUIAlphaImageButton)this.getCachedView(ViewIds.qib_add);
        qib_add.setOnClickListener(it -> {
            ((MetronomeView)this.getCachedView(ViewIds.metronome_view)).addProgress();
        });

        QMUIAlphaImageButton qib_reduce = (QMUIAlphaImageButton)this.getCachedView(ViewIds.qib_reduce);
        qib_reduce.setOnClickListener(it -> {
            ((MetronomeView)this.getCachedView(ViewIds.metronome_view)).reduceProgress();
        });

        QMUIAlphaImageButton qib_start = (QMUIAlphaImageButton)this.getCachedView(ViewIds.qib_start);
        qib_start.setOnClickListener(it -> {
            // Stopping only deselects the button; the pending tick still fires, sees the
            // deselected state and does not reschedule, so the chain ends there.
            if (qib_start.isSelected()) {
                qib_start.setSelected(false);
                qib_start.setImageResource(R.mipmap.ic_metronome_start);
            } else {
                this.lazyLoad();
            }

        });

        this.soundPool = (new SoundPool.Builder())
                .setMaxStreams(10)
                .setAudioAttributes((new AudioAttributes.Builder())
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .build();

        // Both samples are loaded once per view setup; the IDs returned by load are what play uses
        // later.
        this.tickSoundId = this.soundPool != null ? this.soundPool.load(this.context, R.raw.tone1, 0) : -1;
        this.accentSoundId = this.soundPool != null ? this.soundPool.load(this.context, R.raw.tone1_1, 0) : -1;

        // Bound to the fragment's lifecycle, so it only receives values while the fragment is at
        // least started.
        bpmLiveData.observe(this, new Observer<MetronomeBpmModel>() {
            @Override
            public final void onChanged(MetronomeBpmModel it) {
                // Tempo 120 gives 60 / 120 * 1000 = 500 ms; tempo 90 gives 666.67, truncated to
                // 666. The clamp to at least 20 keeps the divisor non-zero, and a change only
                // affects ticks scheduled after it.
                tickIntervalMs = (long)(60 / (float)it.getProgress() * 1000);
            }
        });

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        QMUIAlphaImageButton qib_start = (QMUIAlphaImageButton)this.getCachedView(ViewIds.qib_start);
        qib_start.setSelected(true);
        if (qib_start.isSelected()) {
            qib_start.setImageResource(R.mipmap.ic_metronome_pause);
            // The accent below sounds the downbeat at once, so the first scheduled tick arrives
            // one interval later.
            this.beatIndex = 0;
            adapter.setCurrentBeat(0);
           if (soundPool != null) {
                soundPool.play(accentSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }

            // Clears queued tick messages before scheduling a fresh chain.
            tickHandler.removeMessages(0);
            tickHandler.scheduleTick();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the pool is set to null. Pending ticks were already dropped in
        // onDestroyView.
        if (this.soundPool != null) {
            this.soundPool.autoPause();
            this.soundPool.unload(this.tickSoundId);
            this.soundPool.release();
            this.soundPool = null;
            this.tickSoundId = -1;
        }
    }

    /**
     * Runs on the main looper so handleMessage can touch views and the adapter directly; the
     * runnable only turns each delayed post into a message 0.
     */
    private final class TickHandler extends Handler {
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                TickHandler.this.sendEmptyMessage(0);
            }
        };

        TickHandler() {
            super(Looper.getMainLooper());
        }

        public final void scheduleTick() {
            this.postDelayed(this.tickRunnable, tickIntervalMs);
        }

        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            QMUIAlphaImageButton qib_start = (QMUIAlphaImageButton)MetronomeFragment.this.getCachedView(ViewIds.qib_start);
            if (qib_start.isSelected()) {
                // If the fragment is hidden or paused, the button is deselected but one more tick
                // is still scheduled; that tick sees the deselected button and lets the chain
                // stop.
                if (!isFragmentVisible() || !isResumed() ) {
                    qib_start.setSelected(false);
                    qib_start.setImageResource(R.mipmap.ic_metronome_start);
                } else {
                    adapter.setCurrentBeat(beatIndex);
                    // last beat of the bar: play the accent tone and start counting again
                    if (beatIndex >= bpmModel.getTimeNumerator() - 1) {
                        if (soundPool != null) {
                            soundPool.play(accentSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                        }

                        beatIndex = 0;
                    } else {
                        if (soundPool != null) {
                            soundPool.play(tickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                        }

                        ++beatIndex;
                    }
                }

                this.scheduleTick();
            }
        }
    }

    /**
     * The dialog and its wheels are built once and reused on later calls.
     */
    private final void showTimeDialog() {
        if (timeDialog == null) {
            timeDialog = new Dialog(context, R.style.CustomDialog);
            timeDialog.setContentView(R.layout.dialog_metronome);

            List list = new ArrayList();

            // The first wheel offers numerators 1 through 16 as strings, parsed back to ints in
            // onWheelSelected.
            for(int i = 1; i <= 16; ++i) {
                list.add(String.valueOf(i));
            }

            WheelView wheel_view1 = timeDialog.findViewById(ViewIds.wheel_view1);
            wheel_view1.setData(list);
            wheel_view1.setDefaultValue("4");

            WheelView wheel_view2 = timeDialog.findViewById(ViewIds.wheel_view2);
            wheel_view2.setData(Arrays.asList("1", "2", "4", "8"));
            wheel_view2.setDefaultValue("4");
            OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
                @Override
                public void onWheelLoopFinished(WheelView view) {
                }

                @Override
                public void onWheelScrollStateChanged(WheelView view, int state) {
                }

                @Override
                public void onWheelScrolled(WheelView view, int offset) {
                }

                @Override
                public void onWheelSelected( WheelView view, int position) {
                    // Either wheel reads both current items, so choosing 7 with the second wheel
                    // on 8 yields 7/8 in the label, the model and a grid of 7 beats.
                    bpmModel.setTimeNumerator(Integer.parseInt((String) wheel_view1.getCurrentItem()));
                    bpmModel.setTimeDenominator(Integer.parseInt((String) wheel_view2.getCurrentItem()));
                    // Re-sending the model re-runs the observer, which recomputes the interval
                    // from the unchanged tempo.
                    bpmLiveData.setValue(bpmModel);
                    adapter.setBeatCount(bpmModel.getTimeNumerator());
                    QMUIAlphaTextView qtv_time = (QMUIAlphaTextView)MetronomeFragment.this.getCachedView(ViewIds.qtv_time);

                    qtv_time.setText(bpmModel.getTimeNumerator()+"/"+bpmModel.getTimeDenominator());
                }
            };
            wheel_view1.setOnWheelChangedListener(wheelListener);
            wheel_view2.setOnWheelChangedListener(wheelListener);
        }

        if (timeDialog != null && !timeDialog.isShowing()) {
            timeDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ticks read the views, so pending ones end with the view tree.
        tickHandler.removeCallbacksAndMessages(null);
        // Cached views belong to the old tree; clearing them makes the next lookup search the new
        // root.
        this.clearViewCache();
    }
    private HashMap viewCache ;

    public void clearViewCache() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Returns null when the fragment has no view. A miss is searched under the root, and the
     * result is stored even when findViewById finds nothing.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is boxed as an Integer key for the map.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}

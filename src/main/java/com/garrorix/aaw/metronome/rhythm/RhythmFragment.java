/*
 * Runs a metronome screen: a BPM value held in bpmModel drives the label, the plus and minus
 * buttons, a draggable thumb and the beat interval. Button clicks, the one-time layout pass in
 * ThumbLayoutRunnable and thumb drags all write new RhythmBpmModel values, and one observer turns
 * them into view updates. startBeat swings the rhythm frame like a pendulum and starts a chain of
 * TickHandler ticks on the main looper. Each tick plays a tone and schedules the next while the
 * start button stays selected. Views are looked up through a per-view-tree cache that
 * onDestroyView clears along with pending ticks.
 */
package com.garrorix.aaw.metronome.rhythm;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.garrorix.aaw.metronome.R;
import com.garrorix.aaw.metronome.ViewIds;
import com.garrorix.aaw.metronome.base.BaseFragment;
import com.garrorix.aaw.metronome.entity.RhythmBpmModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

import kotlin.jvm.internal.Ref;

@SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
public final class RhythmFragment extends BaseFragment {
    // Created in initViews and released in onDestroy; every play call is guarded by a null check,
    // so nothing is played once it is released.
    private SoundPool soundPool;
    // Sample ids from SoundPool.load, -1 when not loaded; tone1Id is the plain beat and tone2Id
    // the accent played on start and on every fourth tick.
    private int tone1Id = -1;
    private int tone2Id = -1;

    // Milliseconds per beat, 60000 / BPM: progress 100 (120 BPM) gives 500. The observer and the
    // drag's ACTION_UP set it, and it serves both as the tick delay and as the length of one
    // pendulum swing.
    long intervalMillis;

    // Counts ticks since the last startBeat; a tick that finds it a multiple of 4 plays the
    // accent.
    private int beatCount = 1;

    private final TickHandler tickHandler = new TickHandler();

    // Slider progress 0..380 plus whether the thumb and timing should follow it; it holds no value
    // until ThumbLayoutRunnable sets progress 100.
    final MutableLiveData<RhythmBpmModel> bpmModel = new MutableLiveData<>();

    // thumbY and trackHeight are mutable holders shared by the observer, ThumbLayoutRunnable and
    // ThumbTouchListener, so a height measured after layout is seen by all three.
    private void bindControls() {
        final Ref.FloatRef thumbY = new Ref.FloatRef();
        thumbY.element = 0;

        final Ref.IntRef trackHeight = new Ref.IntRef();
        trackHeight.element = 0;

        bpmModel.observe(this, new Observer<RhythmBpmModel>() {
            @Override
            public void onChanged(RhythmBpmModel selection) {
                TextView tvBpm = (TextView) getCachedView(ViewIds.tv_bpm);
                // Shows BPM, so progress 100 reads 120.
                tvBpm.setText(String.valueOf(selection.getProgress() + 20));
                QMUIAlphaImageButton qibAdd = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_add);
                // Disabling each button at its end keeps button steps inside 0..380.
                qibAdd.setEnabled(selection.getProgress() < 380);
                QMUIAlphaImageButton qibReduce = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_reduce);
                qibReduce.setEnabled(selection.getProgress() > 0);
                // Drag updates pass false because the finger has already placed the thumb and
                // ACTION_UP restarts the beat itself.
                if (selection.getNeedChange()) {
                    // Progress 0..380 maps to 20..400 BPM; higher progress puts the thumb higher on the track
                    thumbY.element = trackHeight.element - (trackHeight.element / 380f) * selection.getProgress();
                    // With trackHeight 760, progress 100 gives 760 - 2 * 100 = 560; the clamp
                    // keeps the thumb within 0..trackHeight.
                    if (thumbY.element > trackHeight.element) {
                        thumbY.element = trackHeight.element;
                    } else if (thumbY.element < 0) {
                        thumbY.element = 0;
                    }
                    ImageView ivRhythmThumb = (ImageView) RhythmFragment.this.getCachedView(ViewIds.iv_rhythm_thumb);
                    ivRhythmThumb.setY(thumbY.element);
                    intervalMillis = (long) (60 / (float) (selection.getProgress() + 20) * 1000);
                    QMUIAlphaImageButton qibStart = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_start);
                    // Restarting puts the swing and the tick chain on the new interval.
                    if (qibStart.isSelected()) {
                        startBeat();
                    }
                }
            }
        });

        FrameLayout flRhythm = (FrameLayout) getCachedView(ViewIds.fl_rhythm);
        // Posted so it runs after layout, when the frame, button and thumb have real heights.
        flRhythm.post(new ThumbLayoutRunnable(this, trackHeight, thumbY));

        QMUIAlphaImageButton qibAdd = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_add);
        qibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getValue holds a model only after ThumbLayoutRunnable has run.
                RhythmBpmModel selection = bpmModel.getValue();
                int progress = selection.getProgress() + 1;
                bpmModel.setValue(new RhythmBpmModel(progress, true));
            }
        });

        QMUIAlphaImageButton qibReduce = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_reduce);
        qibReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RhythmBpmModel selection = bpmModel.getValue();
                int progress = selection.getProgress() - 1;
                bpmModel.setValue(new RhythmBpmModel(progress, true));
            }
        });
    }

    // Restarts the beat from scratch: resets the counter, replaces the swing animation, plays the
    // accent at once and begins a new tick chain.
    void startBeat() {
        beatCount = 1;
        FrameLayout flRhythm = (FrameLayout) getCachedView(ViewIds.fl_rhythm);
        flRhythm.clearAnimation();
        // Swings from -15 to 15 degrees about the frame's bottom centre; with REVERSE and INFINITE
        // each one-way swing lasts one beat.
        RotateAnimation rotateAnimation = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        rotateAnimation.setDuration(intervalMillis);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        flRhythm.startAnimation(rotateAnimation);

        if (soundPool != null) {
            soundPool.play(tone2Id, 1, 1, 0, 0, 1);
        }

        // Drops queued what-0 messages before posting a fresh tick.
        tickHandler.removeMessages(0);
        tickHandler.scheduleTick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rhythm;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout qttTopBar = (QMUITopBarLayout) getCachedView(ViewIds.qtt_top_bar);
        qttTopBar.setTitle("节奏器");

        // Up to 10 overlapping streams, with media and music audio attributes.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .build();

        // load returns the sample id that play later takes.
        tone1Id = soundPool == null ? -1 : soundPool.load(context, R.raw.tone1, 0);

        tone2Id = soundPool == null ? -1 : soundPool.load(context, R.raw.tone1_1, 0);

        QMUIAlphaImageButton qibStart = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_start);
        qibStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QMUIAlphaImageButton qibStart = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_start);
                // Stopping only deselects the button and halts the swing; the next tick sees the
                // button deselected and does not reschedule.
                if (qibStart.isSelected()) {
                    qibStart.setSelected(false);
                    qibStart.setImageResource(R.mipmap.ic_rhythm_start);
                    FrameLayout flRhythm = (FrameLayout) getCachedView(ViewIds.fl_rhythm);
                    flRhythm.clearAnimation();
                } else {
                    // Starting goes through lazyLoad, which selects the button and calls
                    // startBeat.
                    lazyLoad();
                }
            }
        });
        bindControls();
    }

    @Override
    protected void lazyLoad() {
        QMUITopBarLayout qttTopBar = (QMUITopBarLayout) getCachedView(ViewIds.qtt_top_bar);
        // Posted to the top bar so it runs on a later main-loop pass, after pending layout work.
        qttTopBar.post(new Runnable() {
            @Override
            public void run() {
                QMUIAlphaImageButton qibStart = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_start);
                qibStart.setSelected(true);
                if (qibStart.isSelected()) {
                    qibStart.setImageResource(R.mipmap.ic_rhythm_pause);
                    startBeat();
                }
            }
        });
    }

    // Tick chain on the main looper: scheduleTick posts tickRunnable after intervalMillis, the
    // runnable turns it into message 0, and handleMessage plays a tone and calls scheduleTick
    // again.
    private final class TickHandler extends Handler {
        private final Runnable tickRunnable;

        {
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    sendEmptyMessage(0);
                }
            };
        }

        TickHandler() {
            super(Looper.getMainLooper());
        }

        public final void scheduleTick() {
            this.postDelayed(tickRunnable, intervalMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QMUIAlphaImageButton qibStart = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_start);
            // With the button deselected, scheduleTick is not reached and the chain ends.
            if (qibStart.isSelected()) {
                // If the page is hidden or not resumed, the beat is stopped instead of played; the
                // tick scheduled below then finds the button deselected and the chain ends.
                if (isFragmentVisible() && isResumed()) {
                    // Every fourth beat plays the second tone
                    if (beatCount % 4 == 0) {
                        if (soundPool != null) {
                            soundPool.play(tone2Id, 1, 1, 0, 0, 1);
                        }
                    } else if (soundPool != null) {
                        soundPool.play(tone1Id, 1, 1, 0, 0, 1);
                    }
                    // The counter starts at 1, so after startBeat's opening accent, ticks 1 to 3
                    // play tone1 and tick 4 plays tone2, giving an accent every four sounds.
                    beatCount++;
                } else {
                    qibStart.setSelected(false);
                    qibStart.setImageResource(R.mipmap.ic_rhythm_start);
                    FrameLayout flRhythm = (FrameLayout) getCachedView(ViewIds.fl_rhythm);
                    flRhythm.clearAnimation();
                }
                scheduleTick();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the field is nulled. Pending ticks were already dropped in onDestroyView.
        if (soundPool != null) {
            // autoPause stops any streams still playing before the pool is released.
            soundPool.autoPause();
            soundPool.unload(tone1Id);
            soundPool.release();
            soundPool = null;
            tone1Id = -1;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ticks read the views, so pending ones end with the view tree.
        tickHandler.removeCallbacksAndMessages(null);
        // Cached views belong to the destroyed tree; clearing the cache forces fresh lookups in
        // the next tree.
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Raw map from boxed view id to the view found for it.
    private HashMap viewCache;

    // Finds each id once per view tree and caches the result; with no fragment view it returns
    // null without caching. A null lookup result is stored, but get also returns null for it, so
    // the lookup is repeated next time.
    public View getCachedView(int id) {
        View cachedView;
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            cachedView = view.findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }
}

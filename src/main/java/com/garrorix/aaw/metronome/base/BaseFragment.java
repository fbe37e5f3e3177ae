/*
 * Gives subclasses a layout id and a setup hook, and keeps one flag so that lazyLoad fires on each
 * move into view rather than on every lifecycle call. onResume handles a page that starts out
 * shown, and onHiddenChanged handles later show and hide calls from the fragment manager.
 */
package com.garrorix.aaw.metronome.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId(), calls initViews() once the view exists, and lazyLoad() each time the
 * page becomes visible to the user: when it is first shown, and when it is shown again after being
 * hidden.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    /**
     * Not cleared on pause, so pausing and resuming while shown does not call lazyLoad again.
     */
    private boolean fragmentVisible;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void lazyLoad() {
    }

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page added hidden is skipped here; its first lazyLoad comes from onHiddenChanged when
        // it is shown.
        if (!isHidden() && !fragmentVisible) {
            fragmentVisible = true;
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fragmentVisible = !hidden;
        if (!hidden && isResumed()) {
            lazyLoad();
        }
    }
}

/*
 * Adapter whose cells carry no data: the count sets how many cells exist, and binding only marks
 * the one at the current index as selected.
 */
package com.garrorix.aaw.metronome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorix.aaw.metronome.R;

/**
 * One cell per beat of the bar. The cell of the current beat is selected, which highlights it.
 */
public class MetronomeAdapter extends RecyclerView.Adapter<MetronomeAdapter.BeatHolder> {

    private int beatCount = 4;
    /**
     * -1 matches no position, so no cell is selected before the first beat; an index at or past
     * beatCount selects none either.
     */
    private int currentBeat = -1;

    public void setBeatCount(int beatCount) {
        this.beatCount = beatCount;
        notifyDataSetChanged();
    }

    public void setCurrentBeat(int currentBeat) {
        this.currentBeat = currentBeat;
        // Rebinding every cell clears the old selection as well as setting the new one.
        notifyDataSetChanged();
    }

    @Override
    public BeatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_metronome, parent, false));
    }

    @Override
    public void onBindViewHolder(BeatHolder holder, int position) {
        holder.itemView.setSelected(position == currentBeat);
    }

    @Override
    public int getItemCount() {
        return beatCount;
    }

    static final class BeatHolder extends RecyclerView.ViewHolder {
        BeatHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows a list of chord names as a row of images, one per RecyclerView item, each found by turning
 * the chord name into a drawable resource name at bind time. A chord with no matching drawable
 * gets an empty image, not an error.
 */
package com.quarivex.cancionero_prejuvenil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivex.cancionero_prejuvenil.R;

import java.util.List;

public class ChordAdapter extends RecyclerView.Adapter<ChordAdapter.ChordViewHolder> {

    private List<String> chords;
    private final Context context;

    public ChordAdapter(List<String> chords, Context c) {
        this.chords = chords;
        this.context = c;
    }

    @NonNull
    @Override
    public ChordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chord_view, parent, false);
        // The width is taken from the parent's height and the height matches the parent, so each
        // tile is square; the root of chord_view must be an ImageView for the cast below.
        view.setLayoutParams(new LinearLayout.LayoutParams(parent.getHeight(), LinearLayout.LayoutParams.MATCH_PARENT, 0));
        return new ChordViewHolder((ImageView) view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChordViewHolder holder, int position) {
        String chord = chords.get(position);
        // Get the id of the drawable resource
        int id = context.getResources().getIdentifier(sanitizeChordName(chord), "drawable", context.getPackageName());
        if (id != 0) { // 0 means the resource wasn't found
            holder.imageView.setImageResource(id);
        } else {
            // A recycled holder may still show an earlier chord, so the image is cleared when no
            // drawable matches.
            holder.imageView.setImageDrawable(null);
        }
    }

    private String sanitizeChordName(String chord) {
        // For example "F#m" becomes "chord_fsm" and "C/G" becomes "chord_c_g", since resource
        // names allow only lowercase letters, digits and underscores.
        return "chord_" + chord.replace("#", "s").replace("/","_").toLowerCase();
    }

    @Override
    public int getItemCount() {
        return chords.size();
    }

    public static class ChordViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ChordViewHolder(ImageView v) {
            super(v);
            this.imageView = v;
        }
    }
}

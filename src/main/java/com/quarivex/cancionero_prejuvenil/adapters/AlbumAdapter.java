package com.quarivex.cancionero_prejuvenil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.database.entities.Album;

import java.util.List;

/**
 * Shows the album list; each row's cover is picked by list position rather than by album, so
 * reordering the list changes which cover each row shows.
 */
public class AlbumAdapter extends ArrayAdapter<Album> {
    public AlbumAdapter(Context context, List<Album> albums) {
        super(context, 0, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Album album = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_album, parent, false);
        }
        // Lookup view for data population
        ImageView imageView = convertView.findViewById(R.id.albumImage);
        TextView textView = convertView.findViewById(R.id.albumName);
        // Populate the data into the template view using the data object
        switch(position) {
            // Only positions 0 to 2 set a cover here.
            case 0:
                imageView.setImageResource(R.drawable.una_decision_300x300);
                break;
            case 1:
                imageView.setImageResource(R.drawable.sembrando_futuro_300x300);
                break;
            case 2:
                imageView.setImageResource(R.drawable.avanzo_con_valor_300x300);
                break;
        }

        // The name comes from the album itself, unlike the position-based cover above.
        textView.setText(album.getName());

        // Return the completed view to render on screen
        return convertView;
    }
}

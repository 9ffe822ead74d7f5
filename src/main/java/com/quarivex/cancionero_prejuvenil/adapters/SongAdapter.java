/*
 * Builds each row of a song list: the song's name, a lyrics preview, and one button whose icon and
 * visibility follow the song's media status from MediaFetcherService. While a download is running,
 * the button gives way to a progress bar. Every row gets the same click listener passed to the
 * constructor, so the listener has only the clicked view to tell which song was tapped.
 */
package com.quarivex.cancionero_prejuvenil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.types.MediaStatus;

import java.util.List;

public class SongAdapter extends ArrayAdapter<Song> {

    private View.OnClickListener onDownloadPlayClick;

    public SongAdapter(Context context, List<Song> songs,
                       View.OnClickListener onDownloadPlayClick) {
        super(context, 0, songs);
        this.onDownloadPlayClick = onDownloadPlayClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Song song = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_song, parent, false);
        }

        ProgressBar progressBar = convertView.findViewById(R.id.downloadProgress);
        TextView songName = convertView.findViewById(R.id.songName);
        TextView songLyricsPreviewView = convertView.findViewById(R.id.songLyricsPreviewView);
        ImageView downloadPlayButton = convertView.findViewById(R.id.downloadPlayButton);
        songName.setText(song.getName());
        songLyricsPreviewView.setText(song.getLyricsPreview());
        final MediaStatus mediaStatus;
        // Songs without an id are not looked up and count as NONE, which falls through to hiding
        // the button below.
        if (song.getId() != null) {
            mediaStatus = MediaFetcherService.getInstance().getSongMediaStatus(song);
        } else {
            mediaStatus = MediaStatus.NONE;
        }
        // Both views get their visibility set on every bind because convertView may come back from
        // another row in any state.
        if (mediaStatus == MediaStatus.DOWNLOADING) {
            progressBar.setVisibility(View.VISIBLE);
            downloadPlayButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            downloadPlayButton.setVisibility(View.VISIBLE);
            if (mediaStatus == MediaStatus.NOT_DOWNLOADED || mediaStatus == MediaStatus.ERROR){
                downloadPlayButton.setImageResource(R.drawable.download);
            } else if (mediaStatus == MediaStatus.READY){
                downloadPlayButton.setImageResource(R.drawable.play);
            } else {
                // Any other status, such as NONE, leaves neither the progress bar nor the button
                // visible.
                downloadPlayButton.setVisibility(View.GONE);
            }
        }
        // With a null listener the button keeps whatever listener a recycled view already had.
        if (onDownloadPlayClick != null) {
            downloadPlayButton.setOnClickListener(onDownloadPlayClick);
        }
        return convertView;
    }

}

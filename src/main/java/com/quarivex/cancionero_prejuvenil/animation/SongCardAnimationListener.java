/*
 * Bridges an Animator to the song screen: when the animation it listens to ends, whether it
 * finished or was cancelled, the screen's chord view setup runs.
 */
package com.quarivex.cancionero_prejuvenil.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.quarivex.cancionero_prejuvenil.activities.SongActivity;

/**
 * Opens the chord strip once the song card has slid in.
 */
public class SongCardAnimationListener extends AnimatorListenerAdapter {
    /**
     * Holds the screen for as long as the animator keeps this listener.
     */
    private final SongActivity songActivity;

    public SongCardAnimationListener(SongActivity songActivity) {
        this.songActivity = songActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        songActivity.initChordView();
    }
}

/*
 * Marker event with no fields, signalling that a song page finished rendering.
 */
package com.quarivex.cancionero_prejuvenil.webclient.events;

public class SongWebViewRenderFinishedEvent {}

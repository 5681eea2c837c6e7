/*
 * Stand-in for ExoPlayer 2.9 (not served by any registry here): only what X1PlayVideoActivity uses.
 */
package com.google.android.exoplayer2;

/**
 * Empty here; the library's class carries playback speed and pitch.
 */
public class PlaybackParameters {
}

/*
 * Stand-in for ExoPlayer 2.9 (not served by any registry here): only what X1PlayVideoActivity uses.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}

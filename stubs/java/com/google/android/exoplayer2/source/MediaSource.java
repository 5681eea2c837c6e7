/*
 * Stand-in for ExoPlayer 2.9 (not served by any registry here): only what X1PlayVideoActivity uses.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExoPlayer's MediaSource has no open(); it feeds a player, not a stream.
 */
public interface MediaSource {
    /** Opens the media from its start. */
    InputStream open() throws IOException;
}

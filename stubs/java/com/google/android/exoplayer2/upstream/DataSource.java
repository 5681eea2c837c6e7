/*
 * Stand-in for ExoPlayer 2.9 (not served by any registry here): only what X1PlayVideoActivity uses.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    interface Factory {
        /**
         * ExoPlayer's Factory has createDataSource(), not open(Uri).
         */
        InputStream open(Uri uri) throws IOException;
    }
}

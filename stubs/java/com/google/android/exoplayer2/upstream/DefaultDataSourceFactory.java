/*
 * Stand-in for ExoPlayer 2.9 (not served by any registry here): only what X1PlayVideoActivity uses.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;

    /**
     * userAgent is dropped here; ExoPlayer sends it on HTTP requests.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
    }

    /** A plain path is a local file; file and content URIs go through the content resolver. */
    @Override
    public InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}

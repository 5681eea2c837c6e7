/*
 * Stand-in for ExoPlayer 2.9 (not served by any registry here): only what X1PlayVideoActivity uses.
 * The player opens the media, reads its duration from the MP4 header (mvhd box) and moves the
 * position on the main looper; it decodes and shows no picture.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Unlike ExoPlayer, which builds a SimpleExoPlayer from these, this stub ignores all four
     * arguments and returns a new PlainPlayer each time.
     */
    public static ExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
                                              DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new PlainPlayer();
    }

    /** Reads the duration in ms from the mvhd box of an MP4 stream. */
    static long readMp4DurationMs(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        while (true) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type.equals("moov")) {
                continue;
            }
            if (type.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.skipBytes(16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                } else {
                    in.skipBytes(8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                }
                if (timescale == 0) {
                    throw new IOException("mvhd without timescale");
                }
                return duration * 1000 / timescale;
            }
            if (size < header) {
                throw new IOException("bad box " + type);
            }
            long skip = size - header;
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    throw new EOFException();
                }
                skip -= n;
            }
        }
    }

    private static final class PlainPlayer implements ExoPlayer {
        private static final int TICK_MS = 100;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new ArrayList<>();
        private boolean playWhenReady;
        private int repeatMode = REPEAT_MODE_OFF;
        private int state = STATE_IDLE;
        private long duration = 0;
        private long position = 0;
        private long lastTick;
        private int generation = 0;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if (state != STATE_READY || !playWhenReady) {
                    return;
                }
                position += now - lastTick;
                lastTick = now;
                if (position >= duration) {
                    position = duration;
                    setState(STATE_ENDED);
                    return;
                }
                handler.postDelayed(this, TICK_MS);
            }
        };

        @Override
        public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
            if (resetPosition) {
                position = 0;
            }
            final int gen = ++generation;
            setState(STATE_BUFFERING);
            new Thread(() -> {
                long ms = -1;
                IOException error = null;
                try (InputStream in = mediaSource.open()) {
                    ms = readMp4DurationMs(in);
                } catch (IOException | RuntimeException e) {
                    error = e instanceof IOException ? (IOException) e : new IOException(e);
                }
                final long found = ms;
                final IOException failure = error;
                handler.post(() -> {
                    if (gen != generation) {
                        return;
                    }
                    if (failure != null) {
                        state = STATE_IDLE;
                        ExoPlaybackException e = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, failure);
                        for (EventListener l : new ArrayList<>(listeners)) {
                            l.onPlayerError(e);
                        }
                        return;
                    }
                    duration = found;
                    setState(STATE_READY);
                    for (EventListener l : new ArrayList<>(listeners)) {
                        // ExoPlayer hands listeners the prepared media's timeline and then reports
                        // tracks through onTracksChanged; this stub passes an empty Timeline and
                        // never calls onTracksChanged or onLoadingChanged.
                        l.onTimelineChanged(new Timeline(), null, 0);
                    }
                });
            }).start();
        }

        private void setState(int newState) {
            state = newState;
            for (EventListener l : new ArrayList<>(listeners)) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
            restartTick();
        }

        private void restartTick() {
            handler.removeCallbacks(tick);
            if (state == STATE_READY && playWhenReady) {
                lastTick = SystemClock.uptimeMillis();
                handler.postDelayed(tick, TICK_MS);
            }
        }

        @Override
        public void addListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (this.playWhenReady == playWhenReady) {
                return;
            }
            this.playWhenReady = playWhenReady;
            for (EventListener l : new ArrayList<>(listeners)) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
            restartTick();
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void setRepeatMode(int repeatMode) {
            // Only stored: unlike ExoPlayer, this stub neither calls onRepeatModeChanged nor loops
            // at the end, so playback stays ENDED whatever mode is set.
            this.repeatMode = repeatMode;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public void seekTo(long positionMs) {
            seekTo(0, positionMs);
        }

        @Override
        public void seekTo(int windowIndex, long positionMs) {
            if (state == STATE_IDLE) {
                position = positionMs;
                return;
            }
            position = Math.max(0, Math.min(positionMs, duration));
            setState(STATE_BUFFERING);
            for (EventListener l : new ArrayList<>(listeners)) {
                l.onSeekProcessed();
            }
            handler.post(() -> {
                if (state == STATE_BUFFERING) {
                    setState(STATE_READY);
                }
            });
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public long getDuration() {
            return duration;
        }

        @Override
        public long getCurrentPosition() {
            return position;
        }

        @Override
        public int getCurrentWindowIndex() {
            return 0;
        }

        @Override
        public void release() {
            generation++;
            handler.removeCallbacks(tick);
            listeners.clear();
            state = STATE_IDLE;
        }
    }
}

/*
 * Stand-in for ExoPlayer 2.9 (not served by any registry here): only what X1PlayVideoActivity uses.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; ExoPlayer's view attaches the player and shows its video.
     */
    public void setPlayer(Player player) {
    }
}

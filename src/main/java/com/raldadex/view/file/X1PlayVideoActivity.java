/*
 * Plays one video, from a local path or an http address taken from the launching intent, in an
 * ExoPlayer shown in a PlayerView with a custom top bar, play button and seek bar. The flag
 * gPlayWhenReady holds the wanted play or pause state. The button, seek bar, lifecycle callbacks
 * and player listener each change that flag and push it to the player, and the STATE_READY branch
 * of the listener decides what follows preparing, seeking or going to the background. A handler
 * loop polls the position every 500 ms to move the seek bar, whose steps are 100 ms each. While
 * started, a receiver for W18RTNMSG broadcasts posts device-lost or card-status messages to that
 * handler, which can end the activity with a result code.
 */
package com.raldadex.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.ToastUtil;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;

import org.json.JSONException;
import org.json.JSONObject;

public class X1PlayVideoActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private final String TAG = "X1PlayVideoActivity";

    /**
     * Intent extra keys the caller fills: the media path or address, the title shown in the top
     * bar, whether the select toggle is visible, and its starting state.
     */
    public static final String TAG_VIDEO_URL = "video_path";
    public static final String TAG_VIDEO_NAME = "video_name";
    public static final String TAG_VIDEO_SHOWSELECT = "video_showselect";
    public static final String TAG_VIDEO_ISSELECT = "video_isselect";
    public static final int REQUEST_CODE_PLAY_VIDEO = 0xb001;
    /**
     * Result codes set just before finishing when the device connection is lost or the card
     * reports no size; the back button and back key finish without setting one.
     */
    public static final int RESULT_CODE_PLAY_VIDEO_LOST_CNT = 0xb002;
    public static final int RESULT_CODE_PLAY_VIDEO_CARD_REMOVE = 0xb003;

    private RelativeLayout rl_top;
    private Button btn_back;
    private TextView tv_videoname;
    private LinearLayout ll_select;
    private ImageView iv_select_img;
    private RelativeLayout rl_controller;
    private TextView tv_time_current;
    private TextView tv_time_total;
    private SeekBar seekBar;
    private Button btn_playback;
    private ProgressBar pb_loading;

    private BroadcastReceiver gBroadcastReceiver;

    private PlayerView gPlayerView;
    private ExoPlayer player;
    private boolean gIsEnterBg = false;
    /**
     * Path or address from TAG_VIDEO_URL; the intent must carry it, since initializePlayer parses
     * it and tests it for "http".
     */
    private String gVideoPath = "";
    private String gVideoName = "";
    private boolean gIsShowSelected = false;
    private boolean gIsSelected = false;
    /**
     * Duration and last read position in milliseconds, as returned by the player; gTotal stays 0
     * until a positive duration has been read.
     */
    private long gTotal = 0;  //ms
    private long gCurrent = 0;//ms
    /**
     * Wanted play state, kept apart from the player so it survives the player being released and
     * rebuilt; initializePlayer passes it to setPlayWhenReady.
     */
    private boolean gPlayWhenReady = true;
    Player.EventListener gEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
        {
            GLog.d("X1PlayVideoActivity");
            // Only refreshes once the player is past STATE_IDLE, since duration and position are
            // read from it.
            if(player != null && player.getPlaybackState() > 1) {
                updateTimeLine();
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading)
        {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
        {
            GLog.d("X1PlayVideoActivity");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            GLog.d("X1PlayVideoActivity", "playWhenReady:"+playWhenReady+" playbackState:"+playbackState);
            switch (playbackState) {
                // While buffering, the spinner shows and the button shows the start image; the
                // pause image comes back only from the READY branch.
                case Player.STATE_BUFFERING:
                    loadingShow();
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_start_selector));
                    break;
                case Player.STATE_ENDED:
                    gPlayWhenReady = false;
                    seekBar.setEnabled(false);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_start_selector));
                    tv_time_current.setText(secToTime(0));
                    seekBar.setProgress(0);
                    // With repeat off, an ended player is released and dropped. The next tap on
                    // the play button then builds a new player through initializePlayer, and
                    // gPlayWhenReady is reset so the new player starts at once.
                    if(player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
                        player.release();
                        player = null;
                        gPlayerView = null;
                        gPlayWhenReady = true;
                    }
                    break;
                case Player.STATE_IDLE:
                    break;
                // READY follows preparing, a finished seek or buffering; each time the spinner is
                // hidden and the labels and seek bar are refreshed.
                case Player.STATE_READY:
                    loadingHide();
                    updateTimeLine();
                    if(gPlayWhenReady) {
                        btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_pause_selector));
                        seekBar.setEnabled(true);
                        // Preparation finished after onStop set gIsEnterBg, so the video is paused
                        // again instead of playing unseen; onResume restarts it.
                        if(gIsEnterBg) {
                            GLog.d("X1PlayVideoActivity", " start play but enterbg then pause!");
                            gPlayWhenReady = false;
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_start_selector));
                            player.setPlayWhenReady(gPlayWhenReady);
                        }
                    } else {
                        // A seek from onStopTrackingTouch has finished: playback resumes and the
                        // seek bar, disabled while the seek ran, is enabled again. Example: drag
                        // to 600 steps, release, seekTo(60000), READY arrives here, and play goes
                        // on from one minute.
                        if(gIsSBTracked) {
                            gPlayWhenReady = true;
                            player.setPlayWhenReady(gPlayWhenReady);
                            btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_pause_selector));
                            gIsSBTracked = false;
                            seekBar.setEnabled(true);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode)
        {
            GLog.d("X1PlayVideoActivity", "repeatMode:" + repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
        {
            GLog.d("X1PlayVideoActivity", "shuffleModeEnabled:"+shuffleModeEnabled);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error)
        {
            GLog.d("X1PlayVideoActivity", "error:"+error);
            int errorStatus = error.type;
            // Seeking is blocked after any error; only the toast text depends on whether the
            // source failed to load.
            seekBar.setEnabled(false);
            if(errorStatus == ExoPlaybackException.TYPE_SOURCE)
                showToast(getResources().getString(R.string.file_err));
            else
                showToast(getResources().getString(R.string.play_err));
        }

        @Override
        public void onPositionDiscontinuity(int reason)
        {
            GLog.d("X1PlayVideoActivity", "reason:"+reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
        {
            GLog.d("X1PlayVideoActivity", "playbackParameters:"+playbackParameters);
        }

        @Override
        public void onSeekProcessed()
        {
            GLog.d("X1PlayVideoActivity");
        }
    };

    /**
     * Handler message ids; all three are handled on the thread that created gHandler, the main
     * thread for an activity field.
     */
    private final int MSG_UPDATE_PROGRESS = 0xa001;
    private final int MSG_DEVICE_LOST_CNT = 0xa002;
    private final int MSG_UPDATE_CARD_STATUS = 0xa003;
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // Drives the 500 ms position loop in updateProgress.
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case MSG_DEVICE_LOST_CNT:
                    ToastUtil.showToast(X1PlayVideoActivity.this, getResources().getString(R.string.device_lost));
                    releasePlayer();
                    setResult(RESULT_CODE_PLAY_VIDEO_LOST_CNT);
                    X1PlayVideoActivity.this.finish();
                    break;
                case MSG_UPDATE_CARD_STATUS:
                    // A card status broadcast only ends playback when the card reports a total
                    // size of zero or less; any positive size leaves playback running.
                    if(W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0)
                    {
                        ToastUtil.showToast(X1PlayVideoActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        releasePlayer();
                        setResult(RESULT_CODE_PLAY_VIDEO_CARD_REMOVE);
                        X1PlayVideoActivity.this.finish();
                    }
                    break;
            }
        }
    };
    /**
     * gIsSBTracking is true while a finger is on the seek bar; gIsSBTracked is true from release
     * until the seek reaches READY. Both stop the progress loop and make the play button ignore
     * taps.
     */
    private boolean gIsSBTracking = false;
    private boolean gIsSBTracked = false;
    private boolean isPortrait = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_x1_playvideo);

        // Views first, then the intent data that fills them, then the player, which reads
        // gVideoPath set by initData.
        initView();
        initData();

        initializePlayer();
    }

    @Override
    protected void onResume()
    {
        GLog.d("X1PlayVideoActivity");
        super.onResume();
        // Coming back after onStop, a ready but paused player is set playing again and the button
        // shows pause. A player still preparing is left to the READY branch, which now sees
        // gIsEnterBg as false.
        if(gIsEnterBg) {
            gIsEnterBg = false;
            if(player != null && player.getPlaybackState() == Player.STATE_READY) {
                if(!gPlayWhenReady) {
                    gPlayWhenReady = true;
                    player.setPlayWhenReady(true);
                    btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_pause_selector));
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GLog.d("X1PlayVideoActivity");
        // The receiver is only registered between onStart and onStop. Device loss or card changes
        // are not seen while the activity is hidden.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop()
    {
        GLog.d("X1PlayVideoActivity");
        super.onStop();
        unregisterBroadcastReceiver();
        // Set before pausing so that a READY arriving while hidden also pauses; onResume clears
        // it.
        gIsEnterBg = true;
        if(player != null && player.getPlaybackState() == Player.STATE_READY) {
            if(gPlayWhenReady) {
                gPlayWhenReady = false;
                player.setPlayWhenReady(gPlayWhenReady);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        GLog.d("X1PlayVideoActivity");
        super.onDestroy();
        // Releases whatever player remains; releasePlayer does nothing when it is already null.
        releasePlayer();
    }

    private void initView() {
        rl_top = findViewById(R.id.top);
        btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        tv_videoname = findViewById(R.id.videoname);
        // The view with id cancel is the container of the select toggle.
        ll_select = findViewById(R.id.cancel);
        ll_select.setOnClickListener(this);
        iv_select_img = findViewById(R.id.select_img);
        rl_controller = findViewById(R.id.controller);
        tv_time_current= findViewById(R.id.time_current);
        tv_time_total = findViewById(R.id.time_total);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays disabled until the first READY with play wanted enables it.
        seekBar.setEnabled(false);
        btn_playback = findViewById(R.id.playback);
        btn_playback.setOnClickListener(this);
        pb_loading = findViewById(R.id.loading);
    }

    private void initData() {
        Intent intent = getIntent();
        gVideoPath = intent.getStringExtra(TAG_VIDEO_URL);
        gVideoName = intent.getStringExtra(TAG_VIDEO_NAME);
        gIsShowSelected = intent.getBooleanExtra(TAG_VIDEO_SHOWSELECT, false);
        gIsSelected = intent.getBooleanExtra(TAG_VIDEO_ISSELECT, false);

        updateTopBar();
    }

    private void updateTopBar() {
        tv_videoname.setText(gVideoName);
        updateSelectView();
    }

    private void updateSelectView() {
        if(gIsShowSelected) {
            ll_select.setVisibility(View.VISIBLE);
        } else {
            ll_select.setVisibility(View.GONE);
        }
        // The icon always follows gIsSelected, even while the toggle is hidden.
        iv_select_img.setImageResource(gIsSelected ? R.drawable.x1_file_file_item_selected
                : R.drawable.x1_file_file_item_not_selected);
    }

    private void loadingShow() {
        pb_loading.setVisibility(View.VISIBLE);
    }

    private void loadingHide() {
        pb_loading.setVisibility(View.GONE);
    }

    private void showToast(String text) {
        Toast.makeText(X1PlayVideoActivity.this, text, Toast.LENGTH_LONG).show();
    }

    private void updateTimeLine() {
        // Before the duration is known getDuration returns a negative unset value, so the total
        // label, seek bar range and progress loop wait until it is positive. Example: 125000 ms
        // gives "02:05" and a max of 1250 steps.
        gTotal = player.getDuration();
        gCurrent = player.getCurrentPosition();
        GLog.d("X1PlayVideoActivity", " total:"+gTotal, " current:"+gCurrent);
        if(gTotal > 0) {
            tv_time_total.setText(secToTime((int)(gTotal/1000)));
            seekBar.setMax((int)(gTotal/100));
            // Starts the loop; updateProgress drops any pending copy, so a repeated call does not
            // start a second loop.
            gHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        if(gCurrent < 0) gCurrent = 0;
        tv_time_current.setText(secToTime((int)(gCurrent/1000)));
        seekBar.setProgress((int)(gCurrent/100));
    }

    private void updateProgress() {
        // Clearing pending messages first keeps just one scheduled poll.
        if(gHandler.hasMessages(MSG_UPDATE_PROGRESS))
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);

        // The loop stops here while seeking, paused, with no player or an idle player, and only
        // restarts through updateTimeLine on a later timeline change or READY.
        if(gIsSBTracking || gIsSBTracked || !gPlayWhenReady || player == null || player.getPlaybackState() <= Player.STATE_IDLE) {
            return;
        }

        if(player.getPlaybackState() == Player.STATE_ENDED) {
            tv_time_current.setText(secToTime(0));
            seekBar.setProgress(0);
            return;
        }

        // Example: position 61250 ms gives the label "01:01" and progress 612.
        gCurrent = player.getCurrentPosition();
        if(gCurrent < 0) gCurrent = 0;
        tv_time_current.setText(secToTime((int)(gCurrent/1000)));
        seekBar.setProgress((int)(gCurrent/100));

        // Schedules the next poll half a second later.
        gHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
    }

    /**
     * Takes whole seconds. Under an hour it gives "mm:ss", e.g. 754 gives "12:34". From one to 24
     * hours it gives hours, minutes and seconds joined by colons.
     * From a day up it gives days, hours and minutes with Chinese unit labels. Zero or less gives
     * "00:00".
     */
    private String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        } else {
            int min = time / 60;
            if (min < 60) {
                String minute = unitFormat(min);
                String second = unitFormat(time % 60);
                return minute + ":" + second;
            } else {
                int hour = min / 60;
                if (hour >= 24) {
                    int day = hour / 24;
                    int hour1 = hour % 24;
                    // Minutes left after whole days and hours; e.g. 90061 s gives min 1501, hour
                    // 25, day 1, hour1 1 and min1 1.
                    int min1 = (min - (day * 24 * 60)) - (hour1 * 60);
                    return unitFormat(day) + "天"
                            + unitFormat(hour1) + "小时"
                            + unitFormat(min1) + "分钟";
                } else {
                    // Example: 3725 s gives min 62, hour 1, minute 2 and second 5, so "01:02:05".
                    int minute = min - (hour * 60);
                    int second = time - (hour * 60 * 60) - (minute * 60);
                    return unitFormat(hour) + ":"
                            + unitFormat(minute) + ":"
                            + unitFormat(second);
                }
            }
        }
    }

    private String unitFormat(int i) {
        String retStr = null;
        // Pads 0 to 9 with a leading zero; 10 and above, and negatives, are printed as they are.
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    private void initializePlayer() {
        gPlayerView = findViewById(R.id.video_view);
        // Any touch on the video toggles both bars by the controller's visibility; returning false
        // leaves the event for the PlayerView.
        gPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GLog.d("X1PlayVideoActivity", "click video_view");
                if(rl_controller.getVisibility() == View.GONE) {
                    barsShow();
                } else {
                    barsHidden();
                }
                return false;
            }
        });
        // Built anew on each call: after STATE_ENDED released the old player, a tap on the play
        // button calls this again.
        player = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultRenderersFactory(this),
                new DefaultTrackSelector(), new DefaultLoadControl());
        gPlayerView.setPlayer(player);
        player.setPlayWhenReady(gPlayWhenReady);
        // Starts at the window and position saved by releasePlayer, which are 0 and 0 on the first
        // build.
        player.seekTo(currentWindow, playbackPosition);
        // With repeat off playback reaches STATE_ENDED, where the listener releases the player.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(gEventListener);

        MediaSource mediaSource = null;
        Uri uri = Uri.parse(gVideoPath);
        // Any path containing "http" anywhere goes through the HTTP data source; every other path
        // goes through DefaultDataSourceFactory.
        if(gVideoPath.contains("http")) {
            mediaSource = buildMediaSourceFromNet(uri);
        } else {
            mediaSource = buildMediaSourceFromLocal(uri);
        }
        player.prepare(mediaSource, true, false);
    }

    private MediaSource buildMediaSourceFromLocal(Uri uri) {
        // "scsoft" is passed as the user agent string.
        return new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "scsoft")).createMediaSource(uri);
    }

    private MediaSource buildMediaSourceFromNet(Uri uri) {
        return new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("scsoft"))
                .createMediaSource(uri);
    }

    /**
     * Saved by releasePlayer and read by the next initializePlayer; the STATE_ENDED branch
     * releases the player directly, leaving these unchanged.
     */
    private long playbackPosition = 0;
    private int currentWindow = 0;
    private void releasePlayer() {
        if(player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            gPlayWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Leaves without setResult, so the caller gets the default canceled result.
        if (id == R.id.back) {
            releasePlayer();
            finish();
        } else if (id == R.id.cancel) {
            // Only flips the local flag and redraws the icon.
            gIsSelected = !gIsSelected;
            updateSelectView();
        } else if (id == R.id.playback) {
            // With no player a tap rebuilds it and plays from the saved position; while a seek is
            // in progress taps are ignored.
            if(player == null || gIsSBTracking || gIsSBTracked) {
                if(player == null)
                    initializePlayer();
                return;
            }
            // Taps while buffering or preparing are ignored, so the button image only flips
            // together with the player state.
            if(player.getPlaybackState() != Player.STATE_READY) {
                return;
            }
            if(gPlayWhenReady) {
                gPlayWhenReady = false;
                btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_start_selector));
            } else {
                gPlayWhenReady = true;
                btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_pause_selector));
            }
            player.setPlayWhenReady(gPlayWhenReady);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key ends the activity like the back button; other keys get the default
                // handling.
                releasePlayer();
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser) {
            // Progress steps are 100 ms, so steps times 100 over 1000 gives seconds; e.g. 754
            // steps is 75 s, shown as "01:15".
            long temp = (seekBar.getProgress() * 100)/1000;
            tv_time_current.setText(secToTime((int)temp));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        GLog.d("X1PlayVideoActivity");
        // Marks the drag and cancels the pending poll so the loop does not move the thumb under
        // the finger.
        gIsSBTracking = true;
        if(gHandler.hasMessages(MSG_UPDATE_PROGRESS))
            gHandler.removeMessages(MSG_UPDATE_PROGRESS);
        long temp = (seekBar.getProgress() * 100)/1000;
        tv_time_current.setText(secToTime((int)temp));
        GLog.d("X1PlayVideoActivity", "getPlayWhenReady:"+player.getPlayWhenReady());
        // Pauses during the drag; the READY branch resumes once onStopTrackingTouch has sought.
        if(gPlayWhenReady) {
            gPlayWhenReady = false;
            player.setPlayWhenReady(gPlayWhenReady);
            btn_playback.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_btn_start_selector));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        GLog.d("X1PlayVideoActivity");
        // Disabled until the seek reaches READY, which enables it again and resumes play.
        seekBar.setEnabled(false);
        gIsSBTracking = false;
        gIsSBTracked = true;
        long temp = (seekBar.getProgress() * 100);
        // Keeps the target at least 2000 ms before the end, or at 0 for videos of 2000 ms or less.
        // Example: total 125000 and release at 1240 steps gives 124000, within 2000 of the end, so
        // it becomes 123000.
        if(gTotal - temp <= 2000) {
            if(gTotal <= 2000)
                temp = 0;
            else
                temp = gTotal - 2000;
        }
        tv_time_current.setText(secToTime((int)temp/1000));
        seekBar.setProgress((int)(temp/100));
        player.seekTo(temp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        GLog.d("X1PlayVideoActivity", "orientation:"+newConfig.orientation);
        // Landscape hides both bars and portrait shows them; other orientations change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            changeLanscapeView();
            barsHidden();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            changePortraitView();
            barsShow();
        }
    }

    private void changeLanscapeView() {
        // todo: landscape
    }

    private void changePortraitView() {
        // todo: portrait
    }

    private void barsShow() {
        // Visibility is set first, then the slide animation plays on the view.
        rl_top.setVisibility(View.VISIBLE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
        rl_controller.setVisibility(View.VISIBLE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
    }

    private void barsHidden() {
        rl_top.setVisibility(View.GONE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
        rl_controller.setVisibility(View.GONE);
        rl_controller.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
    }

    private void unregisterBroadcastReceiver() {
        // The null check makes a second call do nothing, and clearing the field lets the next
        // onStart build a new receiver.
        if (null != gBroadcastReceiver) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        // An existing receiver object is reused; the filter and registration are redone on each
        // call.
        if(gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Each broadcast carries JSON text under "rtnMsg" whose int "type" picks the
                    // action; other types are only logged, and text that does not parse is printed
                    // and dropped.
                    String w18Msg = intent.getStringExtra("rtnMsg");
                    try
                    {
                        JSONObject rtnMsg = new JSONObject(w18Msg);
                        switch (rtnMsg.getInt("type"))
                        {
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                                GLog.d("X1PlayVideoActivity", "W18_TYPE_CONNECT_DEV_LOST");
                                // The work is posted to the handler rather than done inside
                                // onReceive.
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CNT);
                                break;
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
                                GLog.d("X1PlayVideoActivity", "W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_STATUS);
                                break;
                        }
                        GLog.d("X1PlayVideoActivity", w18Msg);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            };
        }
        IntentFilter rtnMsgIntentFilter = new IntentFilter();
        rtnMsgIntentFilter.addAction("W18RTNMSG");
        // The W18RTNMSG broadcasts come from this app's device library, which alone holds the
        // signature permission the receiver needs. From API 26 it is also not exported.
        if (Build.VERSION.SDK_INT >= 26)
            registerReceiver(gBroadcastReceiver, rtnMsgIntentFilter,
                    W18Global.W18_RTNMSG_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(gBroadcastReceiver, rtnMsgIntentFilter,
                    W18Global.W18_RTNMSG_PERMISSION, null);
    }
}

// Stand-in for the player SDK's VideoRootFrame (com.tencent.qcload.playersdk.ui): plays the given
// video over android.media.MediaPlayer on a SurfaceView; plug-in's callers only.
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.R;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    // States reported to the PlayerListener.
    static final int STATE_IDLE = 1;
    static final int STATE_PREPARING = 2;
    static final int STATE_BUFFERING = 3;
    static final int STATE_READY = 4;
    static final int STATE_PLAYING = 5;
    static final int STATE_ENDED = 6;

    private final SurfaceView surfaceView;
    private final PlayerMediaController controller;
    private final VideoCustomerView customerView;

    private List<VideoInfo> videos;
    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int defaultPosition;
    private PlayerListener listener;
    private UiChangeInterface fullScreenHandler;
    private boolean fullScreen;

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(context).inflate(R.layout.qcloud_player_video_root, this, true);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        controller = new PlayerMediaController(this);
        customerView = new VideoCustomerView(context, this);
    }

    public VideoCustomerView getCustomerView() {
        return customerView;
    }

    public PlayerMediaController getMediaController() {
        return controller;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setToggleFullScreenHandler(UiChangeInterface handler) {
        this.fullScreenHandler = handler;
    }

    /** Sets the play list; the first entry is played. A prepared player switches to it at once. */
    public void play(List<VideoInfo> list) {
        videos = list;
        if (player != null) {
            openSource();
        }
    }

    /** Creates the player and starts loading the play list. */
    public void preparePlayer() {
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        openSource();
    }

    private void openSource() {
        prepared = false;
        player.reset();
        if (videos == null || videos.isEmpty() || videos.get(0).url == null) {
            setState(STATE_IDLE);
            return;
        }
        try {
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setDataSource(getContext(), Uri.parse(videos.get(0).url));
            player.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Starts or resumes playback; before the video is ready it starts once it is. */
    public void play() {
        playWhenReady = true;
        if (player == null) {
            preparePlayer();
        } else if (prepared) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && (state == STATE_PLAYING || state == STATE_BUFFERING)) {
            player.pause();
            setState(STATE_READY);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenReady = false;
        setState(STATE_IDLE);
    }

    /** Position in milliseconds where the next loaded video starts. */
    public void setDefaultPostion(int positionMs) {
        defaultPosition = positionMs;
    }

    /** False keeps the seek bar at or below the limit set by setMaxLimitProgress and the furthest point played. */
    public void setFastForward(boolean allowed) {
        controller.setFastForward(allowed);
    }

    /** The seek bar may go up to limit out of max (any unit, e.g. seconds of the video). */
    public void setMaxLimitProgress(int max, int limit, LimitSeekBar.OnMaxLimitProgress onLimit) {
        controller.setMaxLimitProgress(max, limit, onLimit);
    }

    public int getCurrentStatus() {
        return state;
    }

    public int getCurrentTimeMillis() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Current position in seconds. */
    public int getCurrentTime() {
        return getCurrentTimeMillis() / 1000;
    }

    /** Duration in seconds, 0 while unknown. */
    public int getDuration() {
        return getDurationMillis() / 1000;
    }

    int getDurationMillis() {
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    public void seekToTimeMillis(long positionMs) {
        seek(positionMs);
        controller.updateProgress();
    }

    void seek(long positionMs) {
        if (prepared) {
            player.seekTo((int) positionMs);
        } else {
            defaultPosition = (int) positionMs;
        }
    }

    boolean isPlayWhenReady() {
        return playWhenReady;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** The handler sees the old isFullScreen() and resizes the view; then the flag flips. */
    public void toggleFullScreen() {
        if (fullScreenHandler != null) {
            fullScreenHandler.OnChange();
        }
        fullScreen = !fullScreen;
        controller.updateFullScreen();
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        surfaceView.setKeepScreenOn(newState == STATE_PLAYING);
        controller.updatePausePlay();
        controller.updateProgress();
        controller.scheduleTick();
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    private void fail(Exception e) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (listener != null) {
            listener.onError(e);
        }
        setState(STATE_IDLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (defaultPosition > 0) {
            mp.seekTo(defaultPosition);
        }
        setState(STATE_READY);
        if (playWhenReady) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playWhenReady = false;
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new Exception("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(mp.isPlaying() ? STATE_PLAYING : STATE_READY);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits the video into the frame keeping its aspect ratio.
        int w = right - left;
        int h = bottom - top;
        int vw = prepared ? player.getVideoWidth() : 0;
        int vh = prepared ? player.getVideoHeight() : 0;
        if (vw > 0 && vh > 0 && w > 0 && h > 0) {
            int sw = w;
            int sh = (int) ((long) w * vh / vw);
            if (sh > h) {
                sh = h;
                sw = (int) ((long) h * vw / vh);
            }
            surfaceView.layout((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the picture shows or hides the controller.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            controller.toggle();
            performClick();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.stop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}

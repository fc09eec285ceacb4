// Stand-in for the player SDK's media controller (com.tencent.qcload.playersdk.ui): the title and
// control bars of a VideoRootFrame with play/pause, times, the limited seek bar and full screen;
// plug-in's callers only.
package com.tencent.qcload.playersdk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qcload.playersdk.R;
import com.tencent.qcload.playersdk.util.BuildUtil;

import java.util.Locale;

public class PlayerMediaController {

    private static final int BAR_MAX = 1000;
    private static final int DEFAULT_TIMEOUT = 3000;

    private final VideoRootFrame frame;
    private final View titleBar;
    private final View controlBar;
    private final ImageView pauseButton;
    private final ImageView fullScreenButton;
    private final TextView currentTime;
    private final TextView totalTime;
    private final LimitSeekBar seekBar;

    private boolean fastForward = true;
    /** Highest seek bar position allowed while fast-forward is off. */
    private int limit;
    /** True while this class moves the seek bar itself. */
    private boolean settingBar;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            scheduleTick();
        }
    };

    PlayerMediaController(final VideoRootFrame frame) {
        this.frame = frame;
        titleBar = frame.findViewById(R.id.title_bar);
        pauseButton = (ImageView) frame.findViewById(R.id.pause);
        controlBar = (View) pauseButton.getParent();
        fullScreenButton = (ImageView) frame.findViewById(R.id.fullscreen);
        currentTime = (TextView) frame.findViewById(R.id.time_current);
        totalTime = (TextView) frame.findViewById(R.id.time);
        seekBar = (LimitSeekBar) frame.findViewById(R.id.mediacontroller_progress);
        seekBar.setMax(BAR_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // LimitSeekBar may report the user's moves with fromUser false, so only own moves are skipped.
                long duration = frame.getDurationMillis();
                if (settingBar || duration <= 0) {
                    return;
                }
                frame.seek(duration * progress / BAR_MAX);
                currentTime.setText(format(duration * progress / BAR_MAX));
                show(DEFAULT_TIMEOUT);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frame.isPlayWhenReady()) {
                    frame.pause();
                } else {
                    frame.play();
                }
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frame.toggleFullScreen();
                show(DEFAULT_TIMEOUT);
            }
        });
        applyLimit();
    }

    /** Shows the bars; they hide again after timeoutMs (never if 0). */
    public void show(int timeoutMs) {
        titleBar.setVisibility(View.VISIBLE);
        controlBar.setVisibility(View.VISIBLE);
        updateProgress();
        updatePausePlay();
        frame.removeCallbacks(hideTask);
        if (timeoutMs > 0) {
            frame.postDelayed(hideTask, timeoutMs);
        }
        scheduleTick();
    }

    public void hide() {
        frame.removeCallbacks(hideTask);
        titleBar.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return controlBar.getVisibility() == View.VISIBLE;
    }

    void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show(DEFAULT_TIMEOUT);
        }
    }

    /** Shows pause while the player plays or is about to, play otherwise. */
    public void updatePausePlay() {
        pauseButton.setImageResource(frame.isPlayWhenReady()
                ? R.drawable.qcloud_player_media_pause : R.drawable.qcloud_player_media_play);
    }

    void updateFullScreen() {
        fullScreenButton.setImageResource(frame.isFullScreen()
                ? R.drawable.qcloud_player_media_fullscreen_shrink : R.drawable.qcloud_player_media_fullscreen_stretch);
    }

    /** Sets the icon and click listener of the title bar view named idName (e.g. "title_icon_1"). */
    public void setTitleOnClick(int iconRes, String idName, View.OnClickListener listener) {
        View view = frame.findViewById(BuildUtil.getResourceIdByName(frame.getContext(), "id", idName));
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(iconRes);
        }
        view.setOnClickListener(listener);
    }

    void setFastForward(boolean allowed) {
        fastForward = allowed;
        applyLimit();
    }

    void setMaxLimitProgress(int max, int limitValue, LimitSeekBar.OnMaxLimitProgress onLimit) {
        seekBar.setOnMaxLimitProgress(onLimit);
        limit = max > 0 ? (int) Math.min(BAR_MAX, (long) limitValue * BAR_MAX / max) : 0;
        applyLimit();
    }

    private void applyLimit() {
        settingBar = true;
        seekBar.setMaxLimitProgress(fastForward ? BAR_MAX : limit);
        settingBar = false;
    }

    /** Moves the seek bar and times to the player's position; playing on raises the limit. */
    void updateProgress() {
        long position = frame.getCurrentTimeMillis();
        long duration = frame.getDurationMillis();
        if (duration > 0 && !seekBar.isPressed()) {
            int progress = (int) Math.min(BAR_MAX, position * BAR_MAX / duration);
            settingBar = true;
            seekBar.setProgress(progress);
            settingBar = false;
            if (!fastForward && progress > limit) {
                limit = progress;
                applyLimit();
            }
        }
        currentTime.setText(format(position));
        totalTime.setText(format(duration));
    }

    /** Keeps the bar moving while it shows or the video plays. */
    void scheduleTick() {
        frame.removeCallbacks(tickTask);
        if (isShowing() || frame.getCurrentStatus() == VideoRootFrame.STATE_PLAYING) {
            frame.postDelayed(tickTask, 500);
        }
    }

    void stop() {
        frame.removeCallbacks(tickTask);
        frame.removeCallbacks(hideTask);
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}

/*
 * Plays a single MP4 URL, passed in the intent under PLAYER_URL_KEY, in a VideoRootFrame. The view
 * switches between a landscape full-screen mode and a portrait mode sized to 16:9 of the screen's
 * short side. onCreate reads the URL, registers this activity as the pause-button listener and
 * starts playback through play. The first pause-button callback prepares the player and runs
 * initPlayer, which measures the screen, installs the full-screen toggle and title-back handlers
 * and enters full screen. hasPreparePlayer limits that setup to one run, and onDestroy releases
 * the player.
 */
package com.sybefen.plugin.trainhelper.videoplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoCustomerView;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class TrainhelperPlayerActivity extends BaseActivity implements VideoCustomerView.IBtnPauseClickListener {
    public static final String PLAYER_URL_KEY = "player_url_key";
    /**
     * Shared by all instances: after initPlayer runs, these hold the shorter and longer screen
     * sides in pixels, whatever the orientation.
     */
    public static int intScreenWidth = 0;
    public static int intScreenHeight = 0;
    /**
     * Player height in portrait mode, set by initPlayer and used by quitFullScreen.
     */
    int videoHeight = 0;
    private VideoRootFrame player;
    private String url;
    /**
     * Guards the one-time preparation in OnBtnPauseClick.
     */
    boolean hasPreparePlayer;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        url = getIntent().getStringExtra(PLAYER_URL_KEY);
        player = (VideoRootFrame) findViewById(R.id.player);
        player.getCustomerView().setBtnPauseClickListener(this);
        hasPreparePlayer = false;
        play(url);
    }

    private void play(final String pUrl) {
        player.getCustomerView().onChangeState(4);
        // The player takes a list of sources; only one entry is built here, labelled with the
        // fixed description string and typed as MP4.
        final List<VideoInfo> _video_urls = new ArrayList<VideoInfo>();
        VideoInfo _videoInfo = new VideoInfo();
        _videoInfo.description = "标清";
        _videoInfo.type = VideoInfo.VideoType.MP4;
        _videoInfo.url = pUrl;
        _video_urls.add(_videoInfo);
        player.play(_video_urls);
        player.getCustomerView().dealBtnPauseClick();
    }

    @Override
    public boolean OnBtnPauseClick() {
        // Only the first callback prepares the player and wires the screen handlers; later clicks
        // skip this block.
        if (!hasPreparePlayer){
            player.preparePlayer();
            initPlayer();
            hasPreparePlayer = true;
        }
        return false;
    }

    private void initPlayer() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Sides are sorted so the width is always the shorter one; a 1920x1080 landscape display
        // gives width 1080 and height 1920.
        if (dm.widthPixels > dm.heightPixels) {
            intScreenWidth = dm.heightPixels;
            intScreenHeight = dm.widthPixels;
        } else {
            intScreenWidth = dm.widthPixels;
            intScreenHeight = dm.heightPixels;
        }
        // 16:9 height for the short side, truncated: 1080 * 9 / 16 = 607.5 becomes 607.
        videoHeight = (int) (intScreenWidth * (9f / 16f));
        player.setToggleFullScreenHandler(new UiChangeInterface() {
            @Override
            public void OnChange() {
                if (player.isFullScreen()) {
                    quitFullScreen();
                } else {
                    fullScreen();
                }
            }
        });
        fullScreen();
        // The title back icon leaves full screen first, and calls onBackPressed only when already
        // in portrait mode.
        player.getMediaController().setTitleOnClick(R.drawable.return_before_new_normal, "title_icon_1", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isFullScreen()) {
                    player.toggleFullScreen();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    public void quitFullScreen() {
        if (player != null) {
            showStatusBar(true);
            // Portrait mode keeps full width with the 16:9 height, so videoHeight must already be
            // set by initPlayer.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight);
            player.setLayoutParams(layoutParams);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        public void fullScreen() {
            if (player != null) {
                showStatusBar(false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                player.setLayoutParams(layoutParams);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        /**
         * Hides the status bar by setting FLAG_FULLSCREEN on the window attributes, or shows it by
         * clearing that flag. Layout may extend past the screen decorations only while the bar is
         * hidden.
         */
        private void showStatusBar(boolean isShow) {
            if (isShow) {
                final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Frees the player's playback resources when the activity ends.
            if (player != null) {
                player.release();
            }
        }
}

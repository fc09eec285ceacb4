/*
 * Drives a VideoRootFrame for the model's current courseware and feeds the frame's state changes
 * and progress back to the view and the server. play builds a single MP4 VideoInfo, using the
 * local cached URL when the model reports the course cached. It then sets the start position and
 * the anti-skip limit, and prepares the player and binds listeners only the first time. The player
 * listener records playerState and playing, hides the cover on the first state of 4 or more, and
 * reports progress on states 2, 3, 4 and on finish (6). A Handler message repeats every 60 seconds
 * and reports progress while playing; most player calls are skipped once destroy has nulled the
 * frame and view.
 */
package com.sybefen.plugin.trainhelper.business.coursedetail;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sybefen.fshttp.web.http.WebApiExecutionCallback;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.utils.ImageUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.sybefen.plugin.trainhelper.utils.ViewUtils;
import com.lidroid.xutils.util.FSNetUtils;
import com.tencent.qcload.playersdk.ui.LimitSeekBar;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The model starts null, so setModel must be called before play, reportAndPause, the heartbeat or
 * any listener callback that reaches the model.
 */
public class VideoPlayerPresenterImpl implements CourseDetailContract.IVideoPlayerPresenter {


    private CourseDetailContract.ICourseDetailView view;

    private CourseDetailContract.ICourseDetailModel model;

    /**
     * Package-visible so SeekTask can seek it; destroy sets it to null, after which isReady is
     * false.
     */
    VideoRootFrame playerFrame;

    /**
     * Stays true until the first state of 4 or higher arrives, so the cover image is hidden only
     * once per courseware; reset sets it again.
     */
    private boolean coverPending = true;
    //控制播放器加载, 保证只加载一次
    private boolean playerPrepared;
    //上传进度心跳
    private Handler heartbeatHandler;

    /**
     * True only while the last reported player state is 5; the heartbeat reports progress only
     * then.
     */
    private boolean playing = false;

    /**
     * Last state from onStateChanged, starting at 0; reportAndPause does nothing below 3, and
     * applyState compares its target against it.
     */
    int playerState = 0;

    /**
     * Time in ms of the last anti-cheat toast, so the toast shows at most once per 2000 ms.
     */
    private long lastToastTime = 0;

    /**
     * 待保存的播放信息
     */
    private int savedStatus = 0;

    private int savedPosition = 0;

    private int pendingPosition = 0;

    /**
     * Portrait player height, 0.5625 of the shorter screen side, set in bindPlayerListeners; e.g.
     * a 1080 by 1920 screen gives 1080 * 0.5625 = 607.5, cast to 607.
     */
    private int playerHeight = 0;

    public VideoPlayerPresenterImpl(VideoRootFrame v, CourseDetailContract.ICourseDetailView mView) {
        this.playerFrame = v;
        this.view = mView;
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one; message 1 is the heartbeat tick.
        this.heartbeatHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) onHeartbeat();
            }
        };
    }

    @Override
    public void reportAndPause() {
        // Acts only once the player has reached state 3 or later, and never after destroy.
        if (playerFrame == null || playerState < 3) return;

        savedStatus = playerFrame.getCurrentStatus();
        pausePlayer();
        savedPosition = playerFrame.getCurrentTimeMillis();
        // Reports getCurrentTime rather than the millisecond value saved above; reportProgress
        // ignores it when it is 0 or less.
        reportProgress(getCurrentTime(), model.getHttpCallback());
    }

    @Override
    public void play() {
        final CoursewareVo courseware = model.getCurrentCourseware();
        // Nothing happens without a current courseware or after destroy.
        if (courseware == null || !isReady()) {
            return;
        }

        // The frame stays hidden, with its custom view in state 4, until showCourseware makes it
        // visible.
        playerFrame.setVisibility(View.GONE);
        playerFrame.getCustomerView().onChangeState(4);

        final List<VideoInfo> list = new ArrayList<>();
        final VideoInfo info = new VideoInfo();
        info.description = "标清";
        info.type = VideoInfo.VideoType.MP4;
        // When the model says the low-definition URL is cached, the course's local cached URL is
        // played instead of the remote one.
        if (model.isCourseCached(courseware.ldURL)) {
            info.url = VideoCacheUtils.getCachedVideoUrl(courseware.ldURL, model.getCourseId());
        } else {
            info.url = courseware.ldURL;
        }
        list.add(info);

        // Progress is multiplied by 1000 for the start position; e.g. progress 90 of length 300
        // starts at 90000, while progress 300 of 300 restarts from 0.
        if (courseware.progress < courseware.length) {// 未读完， 允许定位
            playerFrame.setDefaultPostion(courseware.progress * 1000);
        } else {//已读完，默认重头播放
            playerFrame.setDefaultPostion(0);
        }


        playerFrame.play(list);

        // With anti-cheat on, fast forward is off and the seek bar is limited to the saved
        // progress, with antiCheatListener handling drags beyond it.
        if (courseware.antiCheat == 1) {//开启了防作弊
            playerFrame.setFastForward(false);
            playerFrame.setMaxLimitProgress(courseware.length, courseware.progress, antiCheatListener);
        } else {
            playerFrame.setFastForward(true);
        }

        view.initCoverPreviewer(courseware);
        //准备播放器, 只准备一次。
        preparePlayerOnce();


    }

    @Override
    public void destroy() {
        // Stops the heartbeat first so no tick reaches onHeartbeat after the frame is torn down.
        heartbeatHandler.removeMessages(1);
        if (playerFrame != null) {
            // Listeners are cleared before release so the frame no longer calls back into this
            // presenter.
            playerFrame.getMediaController().setTitleOnClick(R.drawable.return_before_new_normal, "title_icon_1", null);
            playerFrame.setToggleFullScreenHandler(null);
            playerFrame.setListener(null);
            playerFrame.release();
            // Nulling the frame and view makes isReady false, so later calls that check it become
            // no-ops.
            playerFrame = null;
        }
        view = null;
    }

    @Override
    public boolean applyState(int targetStatus) {
        // Returns true only for target 4 (pause) or 5 (play) when the last reported state differs;
        // e.g. state 5 with target 5 returns false, and any other target returns false.
        boolean result = false;
        if (this.playerState != targetStatus) {
            switch (targetStatus) {
                case 4://请求暂停，
                    pausePlayer();
                    result = true;
                    break;
                case 5://请求播放
                    resumePlayer();
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private int getCurrentTime() {
        // Returns 0 after destroy, which reportProgress treats as nothing to report.
        return playerFrame != null ? playerFrame.getCurrentTime() : 0;
    }


    private void preparePlayerOnce() {
        // playerPrepared keeps preparePlayer and listener binding to one run until reset clears
        // it.
        if (!this.playerPrepared) {
            this.playerFrame.preparePlayer();
            bindPlayerListeners();
            this.playerPrepared = true;
        }

    }

    @Override
    public boolean isStandardReached() {
        // False with no model, after destroy, or with no current courseware.
        if (model == null || !isReady()) {
            return false;
        }
        final CoursewareVo courseware = model.getCurrentCourseware();
        if (courseware == null) {
            return false;
        }
        final long current = playerFrame.getCurrentTime();
        final long readLength = courseware.progress;
        final long totalLength = playerFrame.getDuration();
        // A zero duration counts as reached, which also avoids dividing by zero.
        if (totalLength == 0) {
            return true;
        }
        // Takes the larger of saved progress and current time as a percent of the duration; e.g.
        // progress 120, current 90, duration 300 gives 40, then compared with standard.
        final double percent = readLength > current ? readLength / (double) totalLength * 100 : current / (double) totalLength * 100;
        return percent >= (double)courseware.standard;
    }

    @Override
    public boolean handlePlayClick() {
        // On an available network that is not APN type 1, the user must confirm before playback
        // starts. Returning true tells the caller the click was handled here.
        if (FSNetUtils.getInstance().isAvailable() && FSNetUtils.getInstance().getAPNType() != 1) {
            // Playback starts only on confirm; cancel leaves the player as it is.
            view.showNetTipDialog(new OfflineCacheBaseContract.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    //强制播放
                    playerFrame.getCustomerView().defaultDealBtnPauseClick();
                }

                @Override
                public void onCancel() {
                }
            });
            return true;
        }
        // On other networks, the frame's default pause/play button handling runs at once.
        playerFrame.getCustomerView().defaultDealBtnPauseClick();
        return true;
    }


    private void bindPlayerListeners() {
        // Does nothing after destroy.
        if (!isReady()) {
            return;
        }
        //底部控制栏事件监听
        this.playerFrame.setListener(new PlayerListener() {
            @Override
            public void onStateChanged(int state) {

                Log.e("PlayerDebug", "player onStateChanged :" + state);
                // Stored first so applyState and reportAndPause see the newest state.
                playerState = state;
                playerFrame.getCustomerView().onChangeState(state);
                //第一次准备好数据。去掉封面即可
                if (coverPending && state >= 4) {
                    coverPending = false;
                    playerFrame.getCustomerView().getVedioView().setVisibility(View.GONE);
                    playerFrame.getCustomerView().getVedioView().setImageDrawable(null);
                }

                // playing follows state 5 alone, so the heartbeat stops reporting on any other
                // state.
                if (state == 5) {
                    playing = true;
                } else {
                    playing = false;
                }
                // State 6 sends the final progress, then asks the model to load the current
                // courseware again by its id.
                if (state == 6) {
                    //更新进度。
                    reportFinalProgress();
                    model.loadCourseware(model.getCurrentCourseware().id, null);
                }

                // States 2 to 4 report the current time without a callback.
                if (state == 2 || state == 3 || state == 4) {
                    reportProgress(null);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // playerHeight must be set before exitFullScreen below, which uses it for the portrait
        // layout.
        final Point screenSize = ViewUtils.getScreenSize(view.getViewContext());
        playerHeight = (int) (Math.min(screenSize.x, screenSize.y) * 0.5625f);
        // The full-screen toggle swaps between the portrait layout with the status bar and a
        // full-size landscape layout.
        playerFrame.setToggleFullScreenHandler(new UiChangeInterface() {
            @Override
            public void OnChange() {
                if (playerFrame.isFullScreen()) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        });

        // Starts in the non-full-screen portrait layout.
        exitFullScreen();

        // In full screen the title back button leaves full screen; otherwise it finishes the view.
        playerFrame.getMediaController().setTitleOnClick(R.drawable.return_before_new_normal, "title_icon_1", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerFrame.isFullScreen()) {
                    playerFrame.toggleFullScreen();
                } else {
                    //返回
                    VideoPlayerPresenterImpl.this.view.selfFinish();
                }
            }
        });
    }


    /**
     * Fills the width, uses playerHeight and locks portrait; does nothing after destroy.
     */
    private void exitFullScreen() {
        if (playerFrame != null) {
            view.showStatusBar(true);
            LinearLayout.LayoutParams contentLayoutParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
            playerFrame.setLayoutParams(contentLayoutParams);
            view.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Hides the status bar, fills the parent and locks landscape; does nothing after destroy.
     */
    private void enterFullScreen() {

        if (playerFrame != null) {
            view.showStatusBar(false);
            LinearLayout.LayoutParams contentLayoutParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            playerFrame.setLayoutParams(contentLayoutParams);
            view.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 开启防快进之后的监听
     */
    LimitSeekBar.OnMaxLimitProgress antiCheatListener = new LimitSeekBar.OnMaxLimitProgress() {
        @Override
        public void onLimitProgrees(MotionEvent event) {
            // Only drag moves are checked.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                final CoursewareVo courseware =model.getCurrentCourseware();
                // Standard percent of length, in integer math; e.g. standard 80 and length 300
                // give 24000 / 100 = 240.
                final int mostWatched = (courseware.standard * courseware.length) / 100;
                // Once the current time passes that point, the limit is lifted to the full length
                // and fast forward is enabled on the UI thread.
                if (playerFrame.getCurrentTime() > mostWatched) {
                    view.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            playerFrame.setMaxLimitProgress(courseware.length, courseware.length, antiCheatListener);
                            playerFrame.setFastForward(true);
                        }
                    });
                } else {
                    // Below that point, a drag shows a toast, at most once every 2000 ms.
                    if ((System.currentTimeMillis() - lastToastTime) > 2000) {
                        view.toastString("已开启防作弊，未观看部分禁止快进");
                        lastToastTime = System.currentTimeMillis();
                    }

                }
            }
        }
    };

    @Override
    public void reset() {
        // Ignored after destroy; the teardown is posted to the UI thread.
        if (isReady()) {
            view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerFrame.getCustomerView().onChangeState(2);
                    playerFrame.release();
                    playerFrame.getCustomerView().getVedioView().setImageDrawable(null);
                    // Setting coverPending lets the next state of 4 or more hide the cover again;
                    // clearing playerPrepared makes the next play prepare the player and rebind
                    // listeners.
                    coverPending = true;
                    playerPrepared = false;
                }
            });
        }
    }

    @Override
    public void loadCover(final String cover) {
        // Skips an empty cover URL and a destroyed presenter.
        if (TextUtils.isEmpty(cover) || !isReady()) {
            return;
        }
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerFrame.getCustomerView().getVedioView().setVisibility(View.VISIBLE);
            }
        });
        // The image load starts from the calling thread through ImageUtils, while the visibility
        // change is posted to the UI thread.
        ImageUtils.displayCoverOnMainThread(cover, playerFrame.getCustomerView().getVedioView(), view.getViewContext());
    }

    @Override
    public void setModel(CourseDetailContract.ICourseDetailModel model) {
        // play and the heartbeat use the model without a null check, so this must come first.
        this.model = model;
    }

    @Override
    public void showCourseware(final CoursewareVo courseware, final String status) {
        if (!isReady()) {
            return;
        }
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cover root layout is hidden and the frame shown whatever the status.
                view.setViewVisibility(R.id.rl_coverRootLayout,View.GONE);
                playerFrame.setVisibility(View.VISIBLE);
                // These three statuses start playback through the pause/play button; any other
                // status only shows the courseware cover.
                if ("reStartLearn".equals(status) || "firstStartLearn".equals(status) || "continueLearn".equals(status)) {
                    playerFrame.getCustomerView().dealBtnPauseClick();
                } else {
                    loadCover(courseware.cover);
                }

            }
        });

    }


    @Override
    public void scheduleHeartbeat() {
        // Starts the 60-second heartbeat loop; a loop already running is replaced.
        this.heartbeatHandler.removeMessages(1);
        this.heartbeatHandler.sendEmptyMessageDelayed(1, 60000);
    }


    private boolean isReady() {
        // Both frame and view must be non-null; destroy nulls both.
        return playerFrame != null && view != null;
    }


    private void resumePlayer() {
        // Ignored after destroy; the frame resumes through the view's runOnUiThread.
        if (!isReady()) {
            return;
        }
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerFrame.play();
            }
        });

    }

    private void pausePlayer() {
        // Ignored after destroy; the frame pauses through the view's runOnUiThread.
        if (!isReady()) {
            return;
        }
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerFrame.pause();
            }
        });
    }

    /**
     * Reports only while playing but always schedules the next tick 60000 ms later, so the loop
     * keeps running until destroy removes message 1.
     */
    public void onHeartbeat() {
        if (playing) {
            reportProgress(model.getHttpCallback());
        }
        this.heartbeatHandler.sendEmptyMessageDelayed(1, 60000);
    }

    /**
     * Sends position for the detail's last courseware, skipping a position of 0 or less, a missing
     * detail or last courseware, and external-link resources.
     */
    public void reportProgress(int position, WebApiExecutionCallback callback) {
        final CourseDetail courseDetail = model.getCourseDetail();
        final CoursewareVo courseware = model.getCurrentCourseware();
        if (position <= 0) return;
        if (courseDetail == null) return;
        if (courseDetail.lastCourseware == null) return;
        //外链课件不上报进度
        if (courseDetail.lastCourseware.resourceType == CoursewareVo.ResourceType.EXTERNAL_LINK.mValue) {
            return;
        }
        // Position is compared directly with the last courseware's standard; e.g. standard 80 and
        // position 100 notify the view with the current courseware.
        if (position >= courseDetail.lastCourseware.standard) {
            view.notifyH5CourseStatusChanged(courseware);
        }

        Log.d("TrainHelperStat", "当前播放时间:" + position);
        // Every sync field except position comes from the model or course detail; callback may be
        // null, as on state changes.
        TrainHelperWebApiUtil.syncCourse(model.getSyncId(), courseDetail.id, courseDetail.lastCourseware.id, position, model.getSourceType(), model.getEa(), model.getTrainType(), model.getExtendParams(), callback);
    }

    public void reportProgress(WebApiExecutionCallback callback) {
        reportProgress(getCurrentTime(), callback);
    }

    /**
     * A DOC or MEDIA courseware of length 300 sends 300; other types, and a null courseware, send
     * 100.
     */
    public void reportFinalProgress() {
        final CoursewareVo courseware = model.getCurrentCourseware();
        if (courseware != null && (courseware.resourceType == CoursewareVo.ResourceType.DOC.mValue || courseware.resourceType == CoursewareVo.ResourceType.MEDIA.mValue)) {
            //直接更新为100%
            reportProgress(courseware.length, model.getHttpCallback());
        } else {
            //其他类型都更新为100%
            reportProgress(100, model.getHttpCallback());
        }
    }
}

/*
 * Drives the course detail screen of the training plugin: a video player or a blurred cover image
 * on top, a learning-progress bar with action buttons, toolbar icons, and an embedded H5 web
 * fragment. The activity is the view side of a presenter pair. onCreate builds the views, binds
 * the click listeners and then creates a VideoPlayerPresenterImpl over the player and a
 * CourseDetailPresenterImpl around it, which is attached to this view. The presenters call back
 * through the view interface, often from other threads, so most callbacks hop to the UI thread
 * with runOnUiThread or post on mHandler. State shared across callbacks includes mWebFragment, the
 * dialogs, and a page-change listener kept in SingletonObjectHolder, which onDestroy clears.
 */
package com.sybefen.plugin.trainhelper.business.coursedetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.dialogs.CommonDialog;
import com.mibetra.fs.js.BaseActionHandler;
import com.mibetra.fs.js.BaseJavascriptBridge;
import com.sybefen.dataimpl.msg.SingletonObjectHolder;
import com.sybefen.fshttp.web.http.WebApiDownloadFileCallback;
import com.sybefen.plugin.trainhelper.App;
import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.beans.StringWrap;
import com.sybefen.plugin.trainhelper.beans.User;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.components.TrainhelperWebFragment;
import com.sybefen.plugin.trainhelper.handler.ChangeCoursewareHandler;
import com.sybefen.plugin.trainhelper.handler.CheckDetailHandler;
import com.sybefen.plugin.trainhelper.handler.ReplyCourseHandler;
import com.sybefen.plugin.trainhelper.handler.TrainHelperJsCallBack;
import com.sybefen.plugin.trainhelper.utils.AttachLoad;
import com.sybefen.plugin.trainhelper.utils.DocService;
import com.sybefen.plugin.trainhelper.utils.ImageLoaderUtil;
import com.mibetra.fs.common_utils.ToastUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperFileUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.URLUtil;
import com.sybefen.plugin.trainhelper.utils.ViewUtils;
import com.lidroid.xutils.net.FSNetObserver;
import com.lidroid.xutils.util.FSNetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcload.playersdk.ui.VideoCustomerView;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the course detail view, the exam-entry listener and the ITrainHelper callbacks, so
 * presenters and JS handlers can both steer this one screen.
 */
public class TrainHelperDetailActivity extends BaseActivity implements CourseDetailContract.ICourseDetailView
        , TrainHelperJsCallBack.ITakeInExamListener
        , TrainHelperJsCallBack.ITrainHelper {
    private static final String TAG = "TrainHelperDetailActivity";
    /**
     * Set by initContext in onCreate before initView, which needs it to measure the screen; it
     * stays null until then.
     */
    private Context mContext;
    private RelativeLayout mDocRootView;
    private TrainhelperWebFragment mWebFragment;

    private TextView mLearnStandard;
    private TextView mLearnTip;
    private Button mLearnLeftBtn;
    private Button mLearnRightBtn;

    private TextView mThumbsUpNum;
    private ImageView mThumbsUpIcon;
    private ImageView mStoreIcon;
    private ImageView mTransmitIcon;
    private ImageView mDownloadIcon;
    private RelativeLayout mThumbUpLayout;

    private FragmentManager mFragmentManager;
    private VideoRootFrame player;
    private View mLowVersionTip;
    private CommonDialog commonDialog;
    private ImageView mViewCover;
    private DisplayImageOptions mImgDisplayOptions;

    private CourseDetailContract.ICourseDetailPresenter mPresenter;
    private CourseDetailContract.IVideoPlayerPresenter mPlayerPresenter;

    private CommonDialog mNetTipDialog;
    private CommonDialog courseNeedPayDialog;//未支付弹出信息框

    private FSNetObserver mFsNetObserver;
    private ImageView mDocViewBackBtn;

    /**
     * Document path of the current courseware, set by initCoverPreviewer and used as the key for
     * page downloads and saved page files.
     */
    private String mDocNPath;
    /**
     * Holds the listener last registered with SingletonObjectHolder, so initCoverPreviewer can
     * remove it before adding a new one.
     */
    private OnDocPageChangeListener pageChangeListener;

    private int mLastPage = -999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initContext must run before initView, which reads mContext for the
        // screen size. Listeners are bound before the presenters exist, which is why the click
        // handlers check mPresenter for null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_helper_detail_layout);
        mFragmentManager = getSupportFragmentManager();
        mImgDisplayOptions = ImageLoaderUtil.getDisplayOptions(this);
        initContext();
        initView();
        bindEvents();
        initPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the presenter show an exam marked pending by onTakeInExam, for example when the
        // user comes back to this screen.
        mPresenter.renderPendingExam();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        mPresenter.pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching first keeps the presenter from calling back into views of a destroyed
        // activity.
        mPresenter.detachView();
        if (mWebFragment != null) {
            // Clearing both runnables drops their references to this activity held by the
            // fragment.
            mWebFragment.setFragmentInitFinishedListener(null);
            mWebFragment.setOnPageFinishedListener(null);
        }
        mWebFragment = null;
        if (player != null && player.getCustomerView() != null) {
            player.getCustomerView().setBtnPauseClickListener(null);
        }
        if (mPlayerPresenter != null) {
            mPlayerPresenter.destroy();
        }
        // Removes every OnDocPageChangeListener found in the shared holder, not only
        // pageChangeListener, so none outlives this screen.
        List listeners = SingletonObjectHolder.getInstance().findObjects(OnDocPageChangeListener.class);
        if (listeners != null && listeners.size() > 0) {
            for (Object listener : listeners) {
                SingletonObjectHolder.getInstance().removeObject(listener);
            }
        }
    }

    private void initView() {
        // Portrait is locked here; initUI locks it again for document coursewares.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initTitleCommon();
        // This title is replaced at once by bindEvents, which runs next and sets the app name.
        mCommonTitleView.setMiddleText("课程详情");
        mDocRootView = (RelativeLayout) findViewById(R.id.rl_coverRootLayout);
        mViewCover = (ImageView) findViewById(R.id.iv_cover_img);
        mDocViewBackBtn = (ImageView) findViewById(R.id.iv_button_return_back);
        mLearnStandard = (TextView) findViewById(R.id.learn_standard);
        mLearnTip = (TextView) findViewById(R.id.learn_tips);
        mLearnLeftBtn = (Button) findViewById(R.id.learn_left_btn);
        mLearnRightBtn = (Button) findViewById(R.id.learn_right_btn);
        mThumbsUpNum = (TextView) findViewById(R.id.thumbs_up_num);
        mThumbsUpIcon = (ImageView) findViewById(R.id.thumbs_up_icon);
        mStoreIcon = (ImageView) findViewById(R.id.store_icon);
        mTransmitIcon = (ImageView) findViewById(R.id.transmit_icon);
        mDownloadIcon = (ImageView) findViewById(R.id.download_icon);
        mThumbUpLayout = (RelativeLayout) findViewById(R.id.thumbs_up_layout);
        player = (VideoRootFrame) findViewById(R.id.player);
        mLowVersionTip = findViewById(R.id.low_version_tip);

        //获取屏幕宽高
        Point point = ViewUtils.getScreenSize(mContext);
        //屏幕的较小边
        int leastSideLength = Math.min(point.x, point.y);
        //高度取较小边的 9/16
        int topLayoutHeight = (int) ((float) leastSideLength * 0.5625f);
        // Worked example: on a 1080 x 1920 screen the shorter side is 1080, and 1080 * 0.5625 =
        // 607.5, truncated to 607 px tall with full width. The params are LinearLayout ones, so
        // the root view's parent must be a LinearLayout.
        LinearLayout.LayoutParams roomTopLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, topLayoutHeight);
        mDocRootView.setLayoutParams(roomTopLayoutParams);
    }

    private void bindEvents() {
        // Runs after initView, so the app name is the title that stays.
        mCommonTitleView.setMiddleText(TrainHelperHomeActivity.sAppName);
        mCommonTitleView.addLeftAction(R.drawable.return_before_new_normal, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrainHelperDetailActivity.this.finish();
            }
        });
        // Whatever boolean is returned goes back to the player's pause button. Before the player
        // presenter exists it returns true.
        player.getCustomerView().setBtnPauseClickListener(new VideoCustomerView.IBtnPauseClickListener() {
            @Override
            public boolean OnBtnPauseClick() {
                return mPlayerPresenter != null ? mPlayerPresenter.handlePlayClick() : true;
            }
        });
        mThumbsUpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.onThumbsUpClick();
                }
            }
        });
        mStoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.onStoreClick();
                }
            }
        });
        mTransmitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.onShareClick();
                }
            }
        });
        mDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.onDownloadClick();
                }
            }
        });
        mDocViewBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrainHelperDetailActivity.this.finish();
            }
        });
    }

    public void initContext() {
        // Kept separate so mContext is ready before initView reads it.
        mContext = this;
    }

    public void initPresenter() {
        // The player presenter is built first because the course presenter wraps it. attachView
        // runs last, once both exist.
        mPlayerPresenter = new VideoPlayerPresenterImpl(player, this);
        mPresenter = new CourseDetailPresenterImpl(mPlayerPresenter);
        mPresenter.attachView(this);
    }

    @Override
    public Intent getViewIntent() {
        return getIntent();
    }

    @Override
    public Context getViewContext() {
        return mContext;
    }

    @Override
    public void showLoadingView(final String coverPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDocRootView.setVisibility(View.VISIBLE);
                mThumbUpLayout.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(coverPath)) {
                    setCourseCover(coverPath);
                }
            }
        });
    }


    /**
     * A cover starting with "http" (this also matches https) is used as a full URL. Anything else
     * is treated as an attachment path and turned into a URL by AttachLoad.buildDownloadUrl(cover,
     * cover + "0"); for a path "abc" that is buildDownloadUrl("abc", "abc0").
     */
    private void setCourseCover(String cover) {
        if (!TextUtils.isEmpty(cover)) {
            // The wrapper carries the URL chosen in either branch into the anonymous Runnable
            // below.
            final StringWrap wrap = new StringWrap();
            if (cover.startsWith("http")) {
                wrap.value = cover;
            } else {
                wrap.value = AttachLoad.buildDownloadUrl(cover, cover + "0");
            }
            // loadImageSync blocks until the image is loaded, so it runs on its own thread. doBlur
            // then starts one more thread and sets the result on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(wrap.value, mImgDisplayOptions);
                    doBlur(bitmap);
                }
            }).start();
        }
    }

    @Override
    public void initUI(final CoursewareVo courseware) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int res = mPresenter.getCoursewareKind(courseware);
                if (res == 1 || res == 0) {
                    mCommonTitleView.setVisibility(View.GONE);
                    // Video playback is not set up below API 16. A tip sized like the player area
                    // is shown instead, and mPlayerPresenter.scheduleHeartbeat is skipped by this
                    // return.
                    if (Build.VERSION.SDK_INT < 16) {
                        mLowVersionTip.setVisibility(View.VISIBLE);
                        initLowVersionTip();
                        return;
                    }
                    mDocRootView.setVisibility(View.VISIBLE);
                    mViewCover.setVisibility(View.VISIBLE);
                    // The download icon is shown only when the presenter reports an offline cache
                    // for this courseware.
                    if (mPresenter.hasOfflineCache(courseware)) {
                        mDownloadIcon.setVisibility(View.VISIBLE);
                    } else {
                        mDownloadIcon.setVisibility(View.GONE);
                    }
                    // The cover is updated before play starts.
                    mPresenter.updateCover();
                    mPlayerPresenter.play();
                } else if (res == 2 || res == 3) {//文档
                    player.setVisibility(View.GONE);
                    mDownloadIcon.setVisibility(View.GONE);
                    mCommonTitleView.setVisibility(View.GONE);
                    mDocRootView.setVisibility(View.VISIBLE);
                    mViewCover.setVisibility(View.VISIBLE);
                    // Also registers the page-change listener that reports reading progress to the
                    // H5 page.
                    initCoverPreviewer(courseware);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    player.setVisibility(View.GONE);
                    mCommonTitleView.setVisibility(View.GONE);
                }
                // Reached for every kind except video on API levels below 16, which returns early.
                mPlayerPresenter.scheduleHeartbeat();
            }
        });
    }


    @Override
    public void refreshCourse(String courseId, int sourceType, String ea, int trainType, String extendParams) {
        if (mPresenter != null) {
            mPresenter.loadCourse(courseId, sourceType, ea, trainType, extendParams);
        }
    }

    @Override
    public void refreshCourseware(String coursewareId, int sourceType, String ea, int trainType, String extendParams) {
        if (mPresenter != null) {
            mPresenter.selectCourse(coursewareId, sourceType, ea, trainType, extendParams);
        }
    }

    /**
     * Exam access follows the player presenter's learning-standard check. It is false while no
     * player presenter exists.
     */
    public boolean isCanExam() {
        return mPlayerPresenter != null ? mPlayerPresenter.isStandardReached() : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && player != null && player.isFullScreen()) {
            player.toggleFullScreen();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void hideWebFragment() {
    }

    @Override
    public void showWebFragment(final String courseId, final boolean isReply, final int sourceType, final String ea, final int trainType, final String extendParams) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    mWebFragment = new TrainhelperWebFragment();
                    // Request parameters for the H5 URL: the course id always, and "tag" set to 1
                    // only for a reply.
                    final HashMap<String, Object> arg = new HashMap<String, Object>();
                    arg.put("courseID", courseId);
                    if (isReply) {
                        arg.put("tag", 1);
                    }
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_layout, mWebFragment);
                    transaction.commitAllowingStateLoss();
                    // The URL is loaded only after the fragment reports it has finished setting
                    // up, so loadUrl is not called on a fragment that has no web view yet.
                    mWebFragment.setFragmentInitFinishedListener(new Runnable() {
                        @Override
                        public void run() {
                            mWebFragment.loadUrl(URLUtil.buildTrainH5Url(null, arg, true, sourceType, ea, trainType, extendParams));
                        }
                    });
                    // JS action handlers are registered once the page has finished loading. The
                    // null check covers a fragment released by onDestroy in the meantime.
                    mWebFragment.setOnPageFinishedListener(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebFragment != null) {
                                // Lets the page ask for a native confirm dialog. The page's title
                                // and message become the dialog's text, and the page gets its
                                // answer through the callback.
                                mWebFragment.registerActionHandler("function.trainAssistant.showDialog", new BaseActionHandler() {

                                    @Override
                                    protected boolean needAutoConsumeCallbackAfterHandle() {
                                        // Returning false keeps the bridge from answering on its
                                        // own, because the answer comes later from the dialog
                                        // buttons.
                                        return false;
                                    }

                                    @Override
                                    public void handle(Activity activity, String handlerName, final JSONObject params, int callbackId, final BaseJavascriptBridge.WVJBResponseCallback callback) {
                                        commonDialog = new CommonDialog(activity, new CommonDialog.myDiaLogListener() {
                                            @Override
                                            public void onButtonClick(View view) {
                                                switch (view.getId()) {
                                                    case R.id.button_mydialog_enter:
                                                        commonDialog.dismiss();
                                                        // Confirm answers the page with result 1 and cancel
                                                        // with result 0. Both dismiss the dialog before
                                                        // replying.
                                                        callback.callback(null, null, -1, "{\"result\":1}");
                                                        break;
                                                    case R.id.button_mydialog_cancel:
                                                        commonDialog.dismiss();
                                                        callback.callback(null, null, -1, "{\"result\":0}");
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                        commonDialog.setTitle(params.getString("title"));
                                        commonDialog.setContent(params.getString("message"));
                                        commonDialog.setCanceledOnTouchOutside(true);
                                        commonDialog.show();
                                    }
                                });
                                // Registered after the dialog handler, in the same page-finished
                                // callback, so all four handlers are available together.
                                mWebFragment.registerActionHandler("checkDetail", new CheckDetailHandler());
                                mWebFragment.registerActionHandler("replyCourse", new ReplyCourseHandler());
                                mWebFragment.registerActionHandler("function.trainAssistant.changeCourseware", new ChangeCoursewareHandler());
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Returns the userName of the first user, whether the list has one entry or more. A null or
     * empty list gives an empty string.
     */
    private String getTextOfList(List<User> users) {
        String ids = "";
        if (users == null || users.size() == 0) return ids;
        switch (users.size()) {
            case 0:
                break;
            case 1:
                ids = users.get(0).userName;
                break;
            default:
                ids = users.get(0).userName;
                break;
        }
        return ids;
    }

    /**
     * Gives the low-version tip the same 9/16 height that initView gives the player area, so on a
     * 1080 x 1920 screen it is also 607 px tall.
     */
    private void initLowVersionTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取屏幕宽高
                Point point = ViewUtils.getScreenSize(mContext);
                //屏幕的较小边
                int leastSideLength = Math.min(point.x, point.y);
                //高度取较小边的 9/16
                int topLayoutHeight = (int) ((float) leastSideLength * 0.5625f);
                // Only the height is changed; the tip's width comes from its layout.
                ViewGroup.LayoutParams layoutParams = mLowVersionTip.getLayoutParams();
                layoutParams.height = topLayoutHeight;
                mLowVersionTip.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebFragment != null)
            mWebFragment.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void notifyH5SwitchCourseware(int coursewareId) {
        com.alibaba.fastjson.JSONObject paramsJson = new JSONObject();
        paramsJson.put("coursewareId", coursewareId);
        mWebFragment.callHandler("switchCourseware", paramsJson.toJSONString());
    }

    @Override
    public void loadUrl(final String url) {
        if (mWebFragment != null) {
            mWebFragment.loadUrl(url);
        }
    }

    @Override
    public void notifyH5CourseStatusChanged(CoursewareVo courseware) {
        if (courseware == null || mWebFragment == null) return;
        com.alibaba.fastjson.JSONObject paramsJson = new JSONObject();
        paramsJson.put("coursewareId", courseware.id);
        mWebFragment.callHandler("notifyCourseStatusChanged", paramsJson.toJSONString());
    }

    @Override
    public void showStatusBar(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        });
    }

    @Override
    public void onTakeInExam() {
        if (mPresenter != null) {
            mPresenter.setExamPending();
        }
    }

    @Override
    public void selfFinish() {
        finish();
    }

    @Override
    public void startObserverNetChange() {
        if (mFsNetObserver == null)
            mFsNetObserver = new FSNetObserver() {
                @Override
                public void notify(NetAction netAction) {
                    mPresenter.onNetChanged(netAction);
                }
            };
        FSNetUtils.getInstance().addObserver(mFsNetObserver);
    }

    @Override
    public void finishObserverNetChange() {
        // Setting the field to null makes the next start build a new observer.
        FSNetUtils.getInstance().delObserver(mFsNetObserver);
        mFsNetObserver = null;
    }

    @Override
    public void showNetErrorDialog() {
        // The check runs 3000 ms later. The no-network dialog appears only if the network is still
        // unavailable and the mobile-data prompt is not on screen, so a short drop shows nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((mNetTipDialog == null || !mNetTipDialog.isShowing()) && !FSNetUtils.getInstance().isAvailable()) {
                    TrainHelperUtil.showNoNetworkDialog(mContext);
                }
            }
        }, 3000);
    }

    @Override
    public void showBaseCommonDialog(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(id);
            }
        });
    }

    @Override
    public void removeBaseCommonDialog(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialog(id);
            }
        });
    }

    @Override
    public void showUpgradeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showForceUpgradeDialog();
            }
        });

    }

    @Override
    public void showPaidCourseTimeCostOutDialog(final String tips, final OfflineCacheBaseContract.OnDialogButtonClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (courseNeedPayDialog == null || !courseNeedPayDialog.isShowing()) {
                    courseNeedPayDialog = new CommonDialog(mContext);
                    courseNeedPayDialog.setEnterText("知道了");
                    courseNeedPayDialog.setType(2);
                    courseNeedPayDialog.setContent(tips);
                    courseNeedPayDialog.setCanceledOnTouchOutside(false);
                    courseNeedPayDialog.setListener(new CommonDialog.myDiaLogListener() {
                        @Override
                        public void onButtonClick(View v) {
                            switch (v.getId()) {
                                // Only the enter button is handled. The dialog is dismissed before
                                // the listener's onConfirm runs, and a null listener is allowed.
                                case R.id.button_mydialog_enter:
                                    courseNeedPayDialog.dismiss();
                                    if (listener != null) listener.onConfirm();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    courseNeedPayDialog.show();
                }
            }
        });
    }

    @Override
    public void showNetTipDialog(final OfflineCacheBaseContract.OnDialogButtonClickListener listener) {
        // The prompt is shown only while the presenter reports mobile data as not yet allowed.
        // Once it is allowed, the listener is confirmed at once.
        if (mPresenter.isMobileNetAllowed()) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Prevents a second prompt from stacking on top of one already showing.
                    if (mNetTipDialog == null || !mNetTipDialog.isShowing()) {
                        mNetTipDialog = CommonDialog.create(mContext, "当前网络为移动网络，缓存将使用流量，是否继续？");
                        mNetTipDialog.showWith(new CommonDialog.myDiaLogListener() {
                            @Override
                            public void onButtonClick(View v) {
                                switch (v.getId()) {
                                    case R.id.button_mydialog_enter:
                                        // Confirm stores mobile data as allowed before telling the
                                        // listener. Cancel stores it as not allowed and calls
                                        // onCancel. Both clear the field so the next request
                                        // builds a fresh dialog.
                                        mPresenter.setMobileNetAllowed(true);
                                        mNetTipDialog.dismiss();
                                        if (listener != null) {
                                            listener.onConfirm();
                                        }
                                        mNetTipDialog = null;
                                        break;
                                    case R.id.button_mydialog_cancel:
                                        mPresenter.setMobileNetAllowed(false);
                                        mNetTipDialog.dismiss();
                                        if (listener != null) {
                                            listener.onCancel();
                                        }
                                        mNetTipDialog = null;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        // Set here, on the UI thread, right after the dialog is made.
                        mNetTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Each dismissal schedules a reset to "mobile network not allowed"
                                // 60 * 1000 ms (one minute) later. This runs even after the user
                                // tapped confirm, so permission to use mobile data lasts about a
                                // minute per prompt.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPresenter.setMobileNetAllowed(false);
                                    }
                                }, 60 * 1000);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void initCoverUI(final CoursewareVo courseware) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String standard = "学习" + courseware.standard + "%" + (courseware.standard < 100 ? "及以上" : "");
                mLearnStandard.setText("本课程完成标准：" + (courseware.resourceType == CoursewareVo.ResourceType.EXTERNAL_LINK.mValue ? "外链网页学过一次即算完成" : standard));
                // Status 0 shows one start button; each branch passes its own tag to
                // learnCourseware, and this one passes "firstStartLearn".
                if (courseware.status == 0) {
                    mLearnTip.setText("尚未开始学习");
                    mLearnRightBtn.setVisibility(View.GONE);
                    mLearnLeftBtn.setText("开始学习");
                    mLearnLeftBtn.setVisibility(View.VISIBLE);
                    mLearnLeftBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mPresenter != null) {
                                mPresenter.learnCourseware(courseware, "firstStartLearn");
                            }
                        }
                    });
                } else if (courseware.status == 2) {//已学完
                    // The next-lesson button appears only when the presenter says this is not the
                    // last courseware. Both cases show the same finished tip.
                    if (mPresenter.isLastCourseware(courseware.id)) {
                        mLearnTip.setText("上次已学完:\n" + "课时" + courseware.sequence + " " + courseware.name);
                        mLearnRightBtn.setVisibility(View.GONE);
                    } else {
                        mLearnTip.setText("上次已学完:\n" + "课时" + courseware.sequence + " " + courseware.name);
                        mLearnRightBtn.setText("下一课时");
                        mLearnRightBtn.setVisibility(View.VISIBLE);
                        mLearnRightBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mPresenter != null) {
                                    mPresenter.onNextCourseware();
                                }
                            }
                        });
                    }
                    // A finished courseware can always be restarted, with the tag "reStartLearn".
                    mLearnLeftBtn.setText("重新学习");
                    mLearnLeftBtn.setVisibility(View.VISIBLE);
                    mLearnLeftBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mPresenter != null) {
                                mPresenter.learnCourseware(courseware, "reStartLearn");
                            }
                        }
                    });
                } else if (courseware.status == 1) {//学习中
                    mLearnTip.setText("上次学到:\n" + "课时" + courseware.sequence + " " + courseware.name);
                    mLearnRightBtn.setVisibility(View.GONE);
                    mLearnLeftBtn.setText("继续学习");
                    mLearnLeftBtn.setVisibility(View.VISIBLE);
                    mLearnLeftBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unlike the other branches, this click does not check mPresenter for
                            // null.
                            mPresenter.learnCourseware(courseware, "continueLearn");
                        }
                    });
                } else {
                    // Any status other than 0, 1 or 2 is treated as invalid: a toast is shown and
                    // the screen closes.
                    ToastUtils.show("课程信息非法");
                    finish();
                }
            }
        });
    }

    @Override
    public int getThumbsUpNum() {
        int num = 0;
        if (mThumbsUpNum != null) {
            String text = mThumbsUpNum.getText().toString();
            if (!TextUtils.isEmpty(text))
                num = Integer.parseInt(text.replace(",", ""));
        }
        return num;
    }

    @Override
    public void setThumbsUpNum(final String thumbsUpNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThumbsUpNum.setText(thumbsUpNum);
            }
        });

    }

    @Override
    public void setViewVisibility(final int id, final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(id);
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        });
    }

    @Override
    public void showPayTimeoutView() {

    }

    @Override
    public void setIconEnable(final boolean enable, final int iconViewId) {
        // -1 means the iconViewId is not one of the four toolbar icons, and no change is made.
        int tempIcon = -1;
        switch (iconViewId) {
            case R.id.thumbs_up_icon:
                tempIcon = enable ? R.drawable.has_thumbs_up : R.drawable.no_thumbs_up;
                break;
            case R.id.store_icon:
                tempIcon = enable ? R.drawable.has_store : R.drawable.no_store;
                break;
            case R.id.transmit_icon:
                tempIcon = enable ? R.drawable.has_transmit : R.drawable.no_transmit;
                break;
            case R.id.download_icon:
                tempIcon = enable ? R.drawable.has_download : R.drawable.no_download;
                break;
        }
        if (tempIcon != -1) {
            final int finalTempIcon = tempIcon;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = (ImageView) findViewById(iconViewId);
                    // The tag stored here is the only state getIconStatus reads.
                    imageView.setImageResource(finalTempIcon);
                    imageView.setTag(enable);
                }
            });
        }
    }

    @Override
    public void toastString(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(text);
            }
        });
    }

    @Override
    public boolean getIconStatus(int iconViewId) {
        ImageView imageView = (ImageView) findViewById(iconViewId);
        return imageView != null && imageView.getTag() != null ? ((Boolean) imageView.getTag()).booleanValue() : false;
    }

    @Override
    public void initCoverPreviewer(final CoursewareVo courseware) {
        mDocNPath = courseware.path;
        setCourseCover(courseware.cover);
        // Only the listener of the current courseware stays registered.
        SingletonObjectHolder.getInstance().removeObject(pageChangeListener);
        // The page callback may come from any thread, so it is reposted to mHandler. The H5 page
        // is told only when the page number reaches courseware.standard: with a standard of 5,
        // page 5 notifies and page 4 does not.
        pageChangeListener = new OnDocPageChangeListener() {
            @Override
            public void onPageChanged(final int page) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page >= courseware.standard && mWebFragment != null) {
                            notifyH5CourseStatusChanged(courseware);
                        }
                    }
                });

            }

        };
        SingletonObjectHolder.getInstance().addObject(pageChangeListener);
    }

    /**
     * 根据索引获取图片
     */
    private void getPicByIndex(final int pageNum) {
        WebApiDownloadFileCallback mStreamCallback = new WebApiDownloadFileCallback() {

            @Override
            public void completed(byte[] inData, String encoding) {
                if (inData != null) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(inData, 0, inData.length);
                        doBlur(bitmap);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        bitmap.recycle();
                        byte[] bytes = baos.toByteArray();
                        BufferedInputStream newInput = new BufferedInputStream(new ByteArrayInputStream(bytes));
                        baos.close();
                        TrainHelperFileUtil.saveStream(newInput, pageNum, mDocNPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        // The download is asynchronous. Its result arrives in the completed callback above.
        DocService.downloadEnhancedPage(mDocNPath, pageNum, App.intScreenWidth, TrainHelperFileUtil.getMaxContentLength(), mStreamCallback);
    }

    /**
     * 先进行模糊处理，再设置模糊后的图片
     */
    private void doBlur(final Bitmap source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = TrainHelperUtil.blurBitmap(source, mViewCover.getLeft(), mViewCover.getTop());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mViewCover.setImageBitmap(bitmap);
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * 文档阅读页面文档跳转回调
     */
    public interface OnDocPageChangeListener {
        /**
         * Called with the new page number. The implementation built in initCoverPreviewer reposts
         * to mHandler, so callers need not be on the UI thread.
         */
        public void onPageChanged(int pageNum);
    }

}

package com.sybefen.plugin.trainhelper.business.coursedetail;

import android.content.Context;
import android.content.Intent;

import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.beans.SyncStatusResult;
import com.sybefen.plugin.trainhelper.business.offlinecache.base.OfflineCacheBaseContract;
import com.sybefen.plugin.trainhelper.interfaces.IWebApiCallBack;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.lidroid.xutils.net.FSNetObserver;

import java.util.concurrent.CountDownLatch;

/**
 * Groups the pieces of the course detail screen: the view, model and presenter contracts, the
 * video player presenter, and the mutable playback state they share.
 */
public class CourseDetailContract {

    /**
     * State of the screen: pending flags, and the last like and favourite taps for the 3000 ms
     * throttle. Fields are public and are read and written without synchronization.
     */
    public static class ViewState {
        public boolean isFirstLoad = false; //是否首次加载
        public boolean examPending = false; //是否待渲染考试
        public boolean autoLearnNext = false; //是否自动学习下一课件
        public boolean isFinished = false; //是否已经finish
        /**
         * Time of the last like tap. It starts at 0 until a tap is recorded.
         */
        public long likeTapTime = 0l; //点赞时间
        public long unlikeTapTime = 0l;
        public long favorTapTime = 0l;  //收藏时间
        public long unfavorTapTime = 0l;
        /**
         * The flag is the icon's current state: true reads the undo fields and false the others.
         * The setters below use the same mapping, so a tap recorded for one never overwrites the
         * other.
         */
        public long getLikeTapTime(boolean liked) {
            return liked ? unlikeTapTime : likeTapTime;
        }

        public long getFavorTapTime(boolean favored) {
            return favored ? unfavorTapTime : favorTapTime;
        }

        public void setLikeTapTime(boolean liked, long time) {
            if (liked) {
                this.unlikeTapTime = time;
            } else {
                this.likeTapTime = time;
            }
        }

        public void setFavorTapTime(boolean favored, long time) {
            if (favored) {
                this.unfavorTapTime = time;
            } else {
                this.favorTapTime = time;
            }
        }
    }

    /**
     * Operations the presenter needs from the activity that shows the course. Implementations host
     * both the native player and the H5 course page.
     */
    public interface ICourseDetailView {

        void initUI(CoursewareVo lastCourseware); //初始化播放页面UI

        void initCoverUI(CoursewareVo lastCourseware); //初始化封面UI

        void initCoverPreviewer(CoursewareVo courseware); //初始化封面预览

        Context getViewContext();

        /**
         * The trailing arguments are passed through to the page's address as they are.
         */
        void showWebFragment(String courseId, boolean isReply, int sourceType, String ea, int trainType, String extendParams); //加载档预览H5

        void loadUrl(String url); //加载课程H5地址

        void setRequestedOrientation(int requestedOrientation);

        void toastString(String msg);

        void notifyH5CourseStatusChanged(CoursewareVo courseware);//通知课程状态发生变化

        void notifyH5SwitchCourseware(int coursewareId); //通知切换课件

        void startObserverNetChange();//监听网络变化

        /**
         * Lets model callbacks, which may arrive off the main thread, post UI work.
         */
        void runOnUiThread(Runnable runnable);

        void setViewVisibility(int viewId, int visibility);

        void selfFinish();//finish本身activity

        void showNetErrorDialog();

        void showLoadingView(String coverPath);

        void showNetTipDialog(OfflineCacheBaseContract.OnDialogButtonClickListener listener);

        void showUpgradeDialog();

        void showPaidCourseTimeCostOutDialog(String courseTitle, OfflineCacheBaseContract.OnDialogButtonClickListener listener);

        void showPayTimeoutView();//显示支付超时覆盖层

        void finishObserverNetChange();

        /**
         * iconViewId selects which icon in the bubble bar to enable or query. getIconStatus
         * reads the state set here.
         */
        void setIconEnable(boolean isEnable, int iconViewId); //设置分气泡栏是否可用

        boolean getIconStatus(int iconViewId);//获取分气泡栏当前状态

        int getThumbsUpNum();//获取点赞数

        void setThumbsUpNum(String thumbsUpNum); //设置点赞数

        Intent getViewIntent();//获取当前Activity的intent

        void removeBaseCommonDialog(int type);

        void showBaseCommonDialog(int type);

        void showStatusBar(boolean visible);//显示/隐藏状态栏
    }

    /**
     * Holds the course identity and request parameters taken from the launching intent, and the
     * detail and courseware data returned by the web API.
     */
    public interface ICourseDetailModel {

        void initFromIntent(Intent intent);
        void setPresenter(ICourseDetailPresenter presenter);
        CourseDetail getCourseDetail();
        void setCourseId(String courseId);
        /**
         * The latch lets a caller wait for the request to finish. force is accepted by the
         * signature, but the implementation below does not read it.
         */
        void loadCourseDetail(String courseId, boolean force, CountDownLatch latch, IWebApiCallBack callBack);
        String getCoverPath();

        void loadCoursewareList(int courseId, boolean force, CountDownLatch latch, IWebApiCallBack callBack);

        void loadCourseware(int coursewareId, IWebApiCallBack callBack);
        boolean isCourseCached(String url);

        boolean isSpecialSource();

        String getTaskId();
        String getCourseId();

        int getSyncId();
        void setSyncId(int id);

        CoursewareVo getCurrentCourseware();

        int getLastDocPage();

        TrainhelperHttpCallback<SyncStatusResult> getHttpCallback();

        void setEa(String ea);
        String getEa();
        void setTrainType(int trainType);
        int getTrainType();
        void setSourceType(int sourceType);
        void setExtendParams(String params);
        int getSourceType();
        String getExtendParams();

        /**
         * Both courseware lookups depend on a list loaded earlier by loadCoursewareList. Before
         * that list exists they return their fallback values.
         */
        boolean isLastCoursewareId(int id);
        int getNextCoursewareId();

        int getSequenceById(int courseWareId);
    }


    /**
     * Mediates between the view and the model, and receives lifecycle and network events from the
     * activity.
     */
    public interface ICourseDetailPresenter {

        void attachView(ICourseDetailView view);
        void detachView();

        void renderPendingExam(); //恢复时渲染待考试页面
        void pauseVideo(); //暂停视频并上报进度
        void setExamPending(); //H5要求参加考试

        void onThumbsUpClick();
        void onStoreClick();
        void onShareClick();
        void onDownloadClick();

        /**
         * -1 unknown, 1 video, 2 document or link.
         */
        int getCoursewareKind(CoursewareVo courseware);
        boolean hasOfflineCache(CoursewareVo courseware);
        void updateCover(); //设置播放器封面
        boolean isLastCourseware(int coursewareId);

        void loadCourse(String courseId, int sourceType, String ea, int trainType, String extendParams); //切换课程
        void selectCourse(String coursewareId, int sourceType, String ea, int trainType, String extendParams); //切换课件

        void learnCourseware(CoursewareVo courseware, String tag); //开始/继续/重新学习
        void onNextCourseware(); //下一课时

        boolean isMobileNetAllowed(); //是否允许使用移动网络
        void setMobileNetAllowed(boolean allowed);

        void setFirstLoad(boolean isFirstLoad);
        boolean isFirstLoad();

        void onNetChanged(FSNetObserver.NetAction action);//网络变化回调

        void onCoursewareChanged(CoursewareVo courseware);//课件加载完成回调

        void showMessage(String message);//显示错误信息

        void onActivityResult(int requestCode, int resultCode, Intent data);//统一处理接受回参
    }

    /**
     * Controls the native video player. setModel must be called before the player can read course
     * data through the model.
     */
    public interface IVideoPlayerPresenter {
        void setModel(CourseDetailContract.ICourseDetailModel model);//设置model
        void play(); //准备当前课件的播放列表
        void showCourseware(CoursewareVo courseware, String tag); //显示播放器, 学习时直接播放
        void loadCover(String cover);
        void scheduleHeartbeat(); //开始进度心跳
        /**
         * Returns true when the click was handled here.
         */
        boolean handlePlayClick();
        /**
         * 4 asks for a pause, 5 for playing; true when the request was passed to the player.
         */
        boolean applyState(int targetState);
        boolean isStandardReached(); //是否达到完成标准
        void reportAndPause(); //上报进度并暂停
        void reset();
        void destroy(); //释放资源
    }
}

/*
 * Holds the data behind the course detail screen: it reads launch parameters from an Intent, then
 * fetches the course detail, the courseware list and single coursewares over the web API, keeping
 * each result in fields the getters return. Every request sends the model's current sourceType,
 * ea, trainType and extendParams, so the setters must run before a load for their values to be
 * used. Detail and list results go back through the caller's IWebApiCallBack, while a single
 * courseware load reports to the attached presenter. The stored courseware list drives the last,
 * next and sequence lookups, and the shared sync callback records the server's sync id.
 */
package com.sybefen.plugin.trainhelper.business.coursedetail;

import android.content.Intent;
import android.text.TextUtils;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.CourseDetail;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.beans.CoursewareVoResult;
import com.sybefen.plugin.trainhelper.beans.ListCoursewareResult;
import com.sybefen.plugin.trainhelper.beans.SyncStatusResult;
import com.sybefen.plugin.trainhelper.docpreview.DocPreviewManager;
import com.sybefen.plugin.trainhelper.interfaces.IWebApiCallBack;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.sybefen.plugin.trainhelper.utils.VideoCacheUtils;
import com.sybefen.stat_engine.EngineManager;
import com.sybefen.stat_engine.events.StatEvent;
import com.sybefen.stat_engine.events.session.UeEventSession;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CourseDetailModelImpl implements CourseDetailContract.ICourseDetailModel {

    private String courseName;
    private String taskId;
    private String courseId;
    private int sourceType = 0;
    private String ea = "";
    private int trainType = 0;
    /**
     * -999 marks that no last document page has been read yet. loadCourseware replaces it once
     * a courseware arrives.
     */
    private int lastDocPage = -999;
    private String extendParams;
    private CourseDetailContract.ICourseDetailPresenter presenter;
    private CourseDetail courseDetail; //课程详情
    /**
     * Replaced by every detail load and every single courseware load; getCurrentCourseware returns
     * it.
     */
    private CoursewareVo lastCourseware; //上次学习的课件
    /**
     * Filled by loadCoursewareList. Until then it is null, which the lookups at the end of the
     * class treat as having no data.
     */
    private List<CoursewareVo> coursewareList; //课件列表
    private String courseCoverPath; //课程封面图片路径
    /**
     * Set once in initFromIntent from the launch sourceType being 1, before any trainType
     * override, so later calls to setSourceType do not change it.
     */
    private boolean isSpecialSource;
    /**
     * Stays -1 until a sync response arrives through httpCallback.
     */
    private int syncId=-1; //同步返回的id

    @Override
    public void setPresenter(CourseDetailContract.ICourseDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public CourseDetail getCourseDetail() {
        return courseDetail;
    }

    @Override
    public String getCoverPath() {
        return courseCoverPath;
    }

    @Override
    public String getEa() {
        return ea;
    }

    @Override
    public int getTrainType() {
        return trainType;
    }

    @Override
    public int getSourceType(){return sourceType;}

    @Override
    public String getExtendParams() {
        return extendParams;
    }

    @Override
    public void initFromIntent(Intent intent) {

        courseName = intent.getStringExtra("courseName");
        taskId = intent.getStringExtra("taskId");
        courseCoverPath = intent.getStringExtra("courseCoverPath");
        sourceType = intent.getIntExtra("trainHelperSourceType",0);
        isSpecialSource = sourceType == 1;
        ea = intent.getStringExtra("ea");
        if (ea == null) {
            ea = "";
        }

        String trainTypeStr = intent.getStringExtra("trainType");
        // A non-empty string extra under this key is parsed to serve as the default. Bundle's
        // getIntExtra returns that default when the stored value is not an int, so both int and
        // numeric string forms work. A non-numeric string throws NumberFormatException.
        trainType = intent.getIntExtra("trainType", !TextUtils.isEmpty(trainTypeStr) ? Integer.valueOf(trainTypeStr) : 0);

        // Any positive trainType forces the source to 2 after isSpecialSource was taken. For
        // example, extra source 1 with trainType 3 gives sourceType 2, but isSpecialSource stays
        // true.
        if(trainType > 0){
            sourceType = 2;
        }

        extendParams = intent.getStringExtra("extendParamsMap");

        // -2 means there is no int extra, so the string extra is used instead. An int 57 becomes
        // "57", a String "57" is kept as is, and if neither is present courseId is null.
        int tmp = intent.getIntExtra("courseId",-2);

        courseId = tmp == -2 ? intent.getStringExtra("courseId") : String.valueOf(tmp);
    }


    @Override
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public void setSyncId(int id) {
        syncId = id;
    }

    @Override
    public void setEa(String ea) {
        this.ea = ea;
    }

    @Override
    public void setTrainType(int trainType) {
        this.trainType = trainType;
    }

    @Override
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void setExtendParams(String extendParams) {
        // Null or empty input is ignored, so the params from the Intent or from an earlier call
        // stay.
        if(!TextUtils.isEmpty(extendParams)){
            this.extendParams = extendParams;
        }
    }

    @Override
    public void loadCourseDetail(final String courseId, boolean force, final CountDownLatch latch, final IWebApiCallBack callBack) {

        // The callback's onStart runs before the request is sent.
        if (callBack != null) {
            callBack.onStart();
        }

        final UeEventSession session = StatEvent.ueEventSession(new String[]{"FL_CourseDetails_Load"});
        session.startTick();

        // The stat session is ended on success, or gets an error tick when the failure result is
        // non-null.
        TrainHelperWebApiUtil.learnCourse(courseId, sourceType, ea, trainType, extendParams, new TrainhelperHttpCallback<CourseDetail>() {
            @Override
            public void onSuccess(CourseDetail t) {
                handleDetail(t);
            }

            public void handleDetail(CourseDetail detail) {

                session.endTick();
                // Both fields are replaced before the caller's onSuccess runs, so getters called
                // from inside that callback already see the new detail.
                courseDetail = detail;
                lastCourseware = courseDetail.lastCourseware;
                // The cover prefers ldPath and falls back to mdPath when ldPath is empty. It is
                // applied to lastCourseware only when there is one.
                if (courseDetail.cover != null && lastCourseware != null) {
                    if(!TextUtils.isEmpty(courseDetail.cover.ldPath)){
                        lastCourseware.cover = courseDetail.cover.ldPath;
                    }else {
                        lastCourseware.cover = courseDetail.cover.mdPath;
                    }
                }

                if (callBack != null) {
                    callBack.onSuccess(detail);
                }

            }

            @Override
            public void onError(CommonResult t) {
                if (t != null) {
                    CommonResult.errorTick(session, t);
                }
                if (callBack != null) {
                    callBack.onError(t);
                }
            }
        });
    }

    @Override
    public void loadCoursewareList(final int courseId, boolean force, final CountDownLatch latch, final IWebApiCallBack callBack) {
        if (callBack != null) callBack.onStart();
        //查找课件数据
        TrainHelperWebApiUtil.listCoursewares(courseId, sourceType, ea, trainType, extendParams, new TrainhelperHttpCallback<ListCoursewareResult>() {
            @Override
            public void onSuccess(ListCoursewareResult t) {
                handleList(t);
            }

            public void handleList(ListCoursewareResult result) {
                coursewareList = result.coursewares;
                // The list is stored before the latch is counted down, so a thread waiting on it
                // sees the list. The latch is also counted down on error, so the waiter is
                // released either way.
                if (latch != null) latch.countDown();
                if (callBack != null) callBack.onSuccess(result);
            }

            @Override
            public void onError(CommonResult t) {
                if (latch != null) latch.countDown();
                if (callBack != null) callBack.onError(t);
            }
        });
    }

    @Override
    public void loadCourseware(int coursewareId, IWebApiCallBack callBack) {

        // The result reaches the presenter through onCoursewareChanged, and a non-null error
        // reaches it through showMessage.
        TrainHelperWebApiUtil.getCourseware(coursewareId, sourceType, ea, trainType, extendParams, new TrainhelperHttpCallback<CoursewareVoResult>() {
            @Override
            public void onSuccess(CoursewareVoResult t) {
                handleCourseware(t);
            }

            public void handleCourseware(CoursewareVoResult result) {
                lastCourseware = result.courseware;
                // courseDetail must already be loaded, because the new courseware is also written
                // into it.
                courseDetail.lastCourseware = result.courseware;
                if (lastCourseware != null) {
                    // The last page is refreshed only when a courseware is returned. Otherwise
                    // the previous page stays.
                    lastDocPage = DocPreviewManager.getInstance().getLastPage(lastCourseware.id);
                }

                if (presenter != null) {
                    presenter.onCoursewareChanged(result.courseware);
                }
            }

            @Override
            public void onError(CommonResult t) {
                if (t != null && presenter != null) {
                    presenter.showMessage(t.getErrorMessage());
                }
            }
        });

    }


    @Override
    public boolean isCourseCached(String videoUrl) {
        boolean result = false;
        // The cache directory comes from the text after the marker, minus its last 10 characters.
        // For example, a URL ending in "myqcloud.com/v/abc/0123456789" gives dir "v/abc/", and
        // with courseId 12 the path is the train helper dir, a separator, then "v/abc/12/".
        if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("myqcloud.com/")) {
            int s = "myqcloud.com/".length();
            int e = 10; //去掉地址末尾的10个字符
            int i = videoUrl.indexOf("myqcloud.com/") + s;
            String dir = videoUrl.substring(i);
            // A remainder shorter than 10 characters makes this substring throw
            // StringIndexOutOfBoundsException.
            dir = dir.substring(0, dir.length() - e);
            // courseId is appended directly after dir, with no separator between them.
            String path = TrainHelperUtil.getTrainHelperDir() + File.separator + dir + courseId + File.separator;
            File dest = new File(path);
            result = VideoCacheUtils.isCacheComplete(dest);
        }
        return result;
    }

    @Override
    public boolean isSpecialSource() {
        return isSpecialSource;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public int getSyncId() {
        return syncId;
    }

    @Override
    public CoursewareVo getCurrentCourseware() {
        return lastCourseware;
    }

    @Override
    public int getLastDocPage() {
        return lastDocPage;
    }

    /**
     * A single shared instance. Every sync request given this callback overwrites syncId with the
     * id from the latest response.
     */
    TrainhelperHttpCallback<SyncStatusResult> httpCallback = new TrainhelperHttpCallback<SyncStatusResult>() {
        @Override
        public void onSuccess(SyncStatusResult t) {
            handleSyncResult(t);
        }

        public void handleSyncResult(SyncStatusResult result) {
            CourseDetailModelImpl.this.syncId = result.id;
            FCLog.i("TrainHelperWebApiUtil", "sync success, id:" + CourseDetailModelImpl.this.syncId);
        }

        @Override
        public void onError(CommonResult t) {
            // Sync errors are shown only in debug builds, and only when a presenter is set.
            if (t != null && EngineManager.isDeBugType()) {
                if (presenter != null) {
                    presenter.showMessage(t.getErrorMessage());
                }
            }
        }
    };

    @Override
    public TrainhelperHttpCallback<SyncStatusResult> getHttpCallback() {
        return httpCallback;
    }

    @Override
    public boolean isLastCoursewareId(int id) {
        if (coursewareList == null) return false;
        // lastSequence is never raised inside the loop, so last ends up as the final entry in list
        // order whose sequence is 0 or more. For example, sequences 1, 3, 2 pick the entry with
        // sequence 2. A null list, or no such entry, returns false.
        int lastSequence = -1;
        CoursewareVo last = null;
        // 取列表中最后一个次序有效的课件
        for (CoursewareVo courseware : coursewareList) {
            if (courseware.sequence > lastSequence) {
                last = courseware;
            }
        }
        return last != null ? id == last.id : false;
    }

    @Override
    public int getNextCoursewareId() {
        if (coursewareList == null) return -3;
        // lastCourseware must be set, because its sequence is read here. For example, a current
        // sequence of 4 returns the id of the first non-null entry with sequence 5, and -3 means
        // there is no list or no match.
        int nextSequence = lastCourseware.sequence + 1;
        int nextId = -3;
        for (CoursewareVo courseware : coursewareList) {
            if (courseware != null && courseware.sequence == nextSequence) {
                nextId = courseware.id;
                break;
            }
        }
        return nextId;
    }

    @Override
    public int getSequenceById(int id) {
        // -100 means there is no list, the list is empty, or no entry has that id. When several
        // entries match, the first one's sequence is returned.
        if (coursewareList == null || coursewareList.size() < 1) {
            return -100;
        }
        for (CoursewareVo courseware : coursewareList) {
            if (courseware.id == id) {
                return courseware.sequence;
            }
        }
        return -100;
    }

}

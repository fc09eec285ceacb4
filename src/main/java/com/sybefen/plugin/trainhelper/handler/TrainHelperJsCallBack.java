/*
 * Declares the interfaces an activity can implement so the bridge handlers act on it directly:
 * in-place course and courseware refresh for detail screens, and an exam-start notice.
 */
package com.sybefen.plugin.trainhelper.handler;

public class TrainHelperJsCallBack {
    public interface ITrainHelper {
        /**
         * 切换课程
         */
        public void refreshCourse(String courseID, int trainHelperSourceType, String ea, int trainType, String extendParamsMap);

        /**
         * 切换课件
         */
        public void refreshCourseware(String coursewareID, int trainHelperSourceType, String ea, int trainType, String extendParamsMap);
    }

    public interface ITakeInExamListener {
        /**
         * 参加考试
         */
        public void onTakeInExam();
    }
}
